/*
 * Binds each trade to one list row: title, game name, a price shown through Html.fromHtml, an
 * arrival time reformatted for the row, and a preview of the first game screenshot. The preview
 * uses one Glide request, set up once in the constructor, and every row reuses it.
 */
package com.briredor.ui.transaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Trade;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;

import java.util.Date;
import java.util.List;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class TransactionListAdapter extends BaseQuickAdapter<Trade, BaseViewHolder> {

    private RequestBuilder<Drawable> imageRequest;

    TransactionListAdapter(RequestManager requestManager) {
        super(R.layout.adapter_transaction_list_item);
        // The rounded corners (15 dp in pixels) and the placeholder are set up once here. Each row
        // then only calls load and into on this builder.
        imageRequest = requestManager.asDrawable()
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtils.dipToPx(15.0F), 0))
                        .placeholder(R.drawable.ic_transaction_placeholder));
    }

    @Override
    protected void convert(BaseViewHolder helper, Trade item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, Trade trade) {
        Context context = helper.itemView.getContext();
        String price = context.getString(R.string.transaction_list_price_format, trade.getPrice());
        // The server time text is parsed with the full pattern and then shown in the shorter
        // month-day-time pattern, inside the arrival-time string resource.
        long arrivalTime = DateUtils.parse("yyyy-MM-dd HH:mm:ss", trade.getArrivalTime());
        String formattedArrivalTime = DateUtils.format2("MM-dd HH:mm", arrivalTime);
        String arrivalTimeText = context.getString(R.string.transaction_list_arrival_time_format, formattedArrivalTime);
        helper.setText(R.id.title, trade.getTitle())
                .setText(R.id.game_name, trade.getGameName())
                .setText(R.id.price, Html.fromHtml(price))
                .setText(R.id.arrival_time, arrivalTimeText);
        List<String> shortcut = trade.getGameScreenshots();
        // With a null or empty screenshot list an empty path is loaded. into() still runs on every
        // bind, which replaces the image left in a recycled row from its previous trade.
        String filePath = shortcut == null || shortcut.isEmpty() ? "" : shortcut.get(0);
        imageRequest.load(filePath).into(helper.<ImageView>getView(R.id.preview_image));
    }
}
