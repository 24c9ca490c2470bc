package com.briredor.ui.search.transaction.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.g.g_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.j;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.TransactionDynamic;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;

import java.util.List;

/**
 * Binds TransactionDynamic rows. Every item must be a TransactionDynamic, because convert casts
 * without a check.
 */
class TransactionDynamicSearchListAdapter extends BaseQuickAdapter {

    private i_2<Drawable> imageLoader;

    TransactionDynamicSearchListAdapter(j requestManager) {
        super(R.layout.adapter_transaction_dynamic_search_list_item);

        // The image request options are built once here and shared by all rows, not rebuilt on
        // each bind.
        imageLoader = requestManager
                .h()
                .a(g_2
                        .a(new b.a.a.a.b_2(DensityUtils.dipToPx(15.0F), 0))
                        .b(R.drawable.ic_transaction_placeholder));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object obj) {
        convertDynamic(helper, (TransactionDynamic) obj);
    }

    protected void convertDynamic(BaseViewHolder helper, TransactionDynamic dynamic) {
        Context context = helper.itemView.getContext();

        // The formatted string is passed to Html.fromHtml below, so the format may carry markup.
        String priceText = context.getString(R.string.transaction_list_price_format, dynamic.getPrice());
        // Trade times arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "MM-dd HH:mm", so the year
        // and seconds are dropped.
        String tradeTimeText = context.getString(R.string.transaction_list_trade_time_format, DateUtils
                .format("MM-dd HH:mm", DateUtils.parse("yyyy-MM-dd HH:mm:ss", dynamic.getTradeTime())));

        helper
                .setText(R.id.title, dynamic.getTitle())
                .setText(R.id.game_name, dynamic.getGameName())
                .setText(R.id.price, Html.fromHtml(priceText))
                .setText(R.id.trade_time, tradeTimeText);

        List<String> previewImageUrls = dynamic.getGameScreenshots();
        // Only the first screenshot is shown. With none, an empty URL is passed.
        String imageUrl = previewImageUrls == null || previewImageUrls.isEmpty() ?
                "" : previewImageUrls.get(0);
        imageLoader
                .a(imageUrl)
                .a((ImageView) helper.getView(R.id.preview_image));
    }
}
