package com.briredor.ui.search.transaction;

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
import com.briredor.bean.Trade;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;

import java.util.List;

/**
 * Binds Trade rows. Every item must be a Trade, because convert casts without a check.
 */
class TransactionSearchListAdapter extends BaseQuickAdapter {

    private i_2<Drawable> imageLoader;

    TransactionSearchListAdapter(j requestManager) {
        super(R.layout.adapter_transaction_search_list_item);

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
        convertTrade(helper, (Trade) obj);
    }

    protected void convertTrade(BaseViewHolder helper, Trade trade) {
        Context context = helper.itemView.getContext();

        // The formatted string is passed to Html.fromHtml below, so the format may carry markup.
        String priceText = context.getString(R.string.transaction_list_price_format, trade.getPrice());
        // Times arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "MM-dd HH:mm", so the year and
        // seconds are dropped.
        String arrivalTimeText = context.getString(R.string.transaction_list_arrival_time_format, DateUtils
                .format("MM-dd HH:mm", DateUtils.parse("yyyy-MM-dd HH:mm:ss", trade.getArrivalTime())));

        helper
                .setText(R.id.title, trade.getTitle())
                .setText(R.id.game_name, trade.getGameName())
                .setText(R.id.price, Html.fromHtml(priceText))
                .setText(R.id.arrival_time, arrivalTimeText);

        List<String> previewImageUrls = trade.getGameScreenshots();
        // Only the first screenshot is shown. With none, an empty URL is passed.
        String imageUrl = previewImageUrls == null || previewImageUrls.isEmpty() ?
                "" : previewImageUrls.get(0);
        imageLoader
                .a(imageUrl)
                .a((ImageView) helper.getView(R.id.preview_image));
    }
}
