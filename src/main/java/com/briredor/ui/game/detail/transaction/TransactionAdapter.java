/*
 * Binds Trade records into list rows with a title, game name, HTML-styled price, reformatted
 * arrival time and a rounded preview image. The constructor builds one Glide request template with
 * the corner transform and placeholder, and bindTrade reuses it for each row, changing only the
 * image source.
 */
package com.briredor.ui.game.detail.transaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Trade;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class TransactionAdapter extends BaseQuickAdapter<Trade, BaseViewHolder> {
    /**
     * Reused for every row; only the source passed to load changes per bind.
     */
    private RequestBuilder<Drawable> imageRequest;

    @Override
    protected void convert(BaseViewHolder helper, Trade item) {
        bindTrade(helper, item);
    }

    TransactionAdapter(RequestManager requestManager) {
        super(R.layout.adapter_game_detail_transaction_list_item);
        // Corners are rounded with a 15dp radius converted to pixels and a zero margin; the
        // placeholder shows until the image arrives.
        imageRequest = requestManager.asDrawable()
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtils.dipToPx(15.0F), 0))
                        .placeholder(R.drawable.ic_transaction_placeholder));
    }

    protected void bindTrade(BaseViewHolder helper, Trade trade) {
        Context context = helper.itemView.getContext();
        String priceText = context.getString(R.string.transaction_list_price_format, trade.getPrice());
        // The arrival time is parsed with the full pattern and printed again with only month, day,
        // hour and minute, so the raw value must match yyyy-MM-dd HH:mm:ss.
        String timeText = context.getString(
                R.string.transaction_list_arrival_time_format,
                DateUtils.format2("MM-dd HH:mm", DateUtils.parse("yyyy-MM-dd HH:mm:ss", trade.getArrivalTime())));
        // Html.fromHtml lets the price format string carry markup around the price.
        helper.setText(R.id.title, trade.getTitle())
                .setText(R.id.game_name, trade.getGameName())
                .setText(R.id.price, Html.fromHtml(priceText))
                .setText(R.id.arrival_time, timeText);

        List<String> screenshots = trade.getGameScreenshots();
        // Only the first screenshot is shown; with no screenshots an empty string is loaded, and
        // the request still runs so a recycled view gets a new request instead of keeping the
        // previous row's image.
        String previewImage = "";
        if (screenshots != null && !screenshots.isEmpty()) {
            previewImage = screenshots.get(0);
        }
        imageRequest
                .load(previewImage)
                .into((ImageView) helper.getView(R.id.preview_image));
    }
}
