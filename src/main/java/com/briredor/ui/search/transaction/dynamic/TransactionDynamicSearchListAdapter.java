/*
 * Fills each row of the dynamic-list layout from a TransactionDynamic: title, game name,
 * HTML-formatted price, the trade time cut down to month, day, hour and minute, and the first game
 * screenshot shown with rounded corners.
 */
package com.briredor.ui.search.transaction.dynamic;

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
import com.briredor.bean.TransactionDynamic;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;

import java.util.List;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class TransactionDynamicSearchListAdapter extends BaseQuickAdapter {

    /**
     * One request template with the corner transformation and the placeholder, shared by every
     * row's image load.
     */
    private RequestBuilder<Drawable> imageLoader;

    TransactionDynamicSearchListAdapter(RequestManager requestManager) {
        super(R.layout.adapter_transaction_dynamic_search_list_item);

        // The corners use a 15 dp radius converted to pixels, with margin 0.
        imageLoader = requestManager
                .asDrawable()
                .apply(RequestOptions
                        .bitmapTransform(new RoundedCornersTransformation(DensityUtils.dipToPx(15.0F), 0))
                        .placeholder(R.drawable.ic_transaction_placeholder));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object obj) {
        // The adapter has no item type, so each data item must be a TransactionDynamic or this
        // cast throws.
        convertDynamic(helper, (TransactionDynamic) obj);
    }

    protected void convertDynamic(BaseViewHolder helper, TransactionDynamic dynamic) {
        Context context = helper.itemView.getContext();

        // Html.fromHtml renders the price, so the format string can include markup.
        String priceText = context.getString(R.string.transaction_list_price_format, dynamic.getPrice());
        // The trade time is read with yyyy-MM-dd HH:mm:ss and written as MM-dd HH:mm, losing the
        // year and the seconds.
        String tradeTimeText = context.getString(R.string.transaction_list_trade_time_format, DateUtils
                .format2("MM-dd HH:mm", DateUtils.parse("yyyy-MM-dd HH:mm:ss", dynamic.getTradeTime())));

        helper
                .setText(R.id.title, dynamic.getTitle())
                .setText(R.id.game_name, dynamic.getGameName())
                .setText(R.id.price, Html.fromHtml(priceText))
                .setText(R.id.trade_time, tradeTimeText);

        List<String> previewImageUrls = dynamic.getGameScreenshots();
        // Only the first screenshot is used. A null or empty list leaves the url empty.
        String imageUrl = previewImageUrls == null || previewImageUrls.isEmpty() ?
                "" : previewImageUrls.get(0);
        imageLoader
                .load(imageUrl)
                .into((ImageView) helper.getView(R.id.preview_image));
    }
}
