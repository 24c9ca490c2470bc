/*
 * Binds each transaction dynamic into a row with its title, game name, HTML-formatted price, trade
 * time shortened to MM-dd HH:mm, and a preview image. All rows load their images through one Glide
 * request builder, made in the constructor with 15 dp rounded corners and a placeholder drawable.
 */
package com.briredor.ui.transaction.dynamics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.TransactionDynamic;
import com.briredor.util.DensityUtils;
import com.briredor.util.DateUtils;

import java.util.List;

class TransactionDynamicsListAdapter extends BaseQuickAdapter<TransactionDynamic, BaseViewHolder> {

    private RequestBuilder<Drawable> requestBuilder;

    TransactionDynamicsListAdapter(RequestManager requestManager) {
        super(R.layout.adapter_transaction_dynamics_list_item);

        // The same transformation and placeholder apply to every row because this builder is
        // created once and reused for each load.
        requestBuilder = requestManager.asDrawable()
                .apply(
                        RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtils.dipToPx(15.0F), 0))
                                .placeholder(R.drawable.ic_transaction_placeholder)
                );
    }

    @Override
    protected void convert(BaseViewHolder helper, TransactionDynamic item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, TransactionDynamic item) {
        Context context = holder.itemView.getContext();

        String priceHtml = context.getString(R.string.transaction_list_price_format,
                item.getPrice());

        // The trade time string is parsed as yyyy-MM-dd HH:mm:ss and reformatted without year and
        // seconds; for example, month 03, day 07 at 14:05:33 becomes "03-07 14:05".
        long tradeTimeMillis = DateUtils.parse("yyyy-MM-dd HH:mm:ss", item.getTradeTime());
        String tradeTimeText = context.getString(R.string.transaction_list_trade_time_format,
                DateUtils.format2("MM-dd HH:mm", tradeTimeMillis));

        holder
                .setText(R.id.title, item.getTitle())
                .setText(R.id.game_name, item.getGameName())
                .setText(R.id.price, Html.fromHtml(priceHtml))
                .setText(R.id.trade_time, tradeTimeText);

        List<String> gameScreenshots = item.getGameScreenshots();
        // The first screenshot is used as the preview; a null or empty list passes an empty string
        // to Glide instead.
        String previewUrl = gameScreenshots != null && !gameScreenshots.isEmpty() ? gameScreenshots.get(0) : "";

        requestBuilder
                .load(previewUrl)
                .into((ImageView) holder.getView(R.id.preview_image));
    }
}
