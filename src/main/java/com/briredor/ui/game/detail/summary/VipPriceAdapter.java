/*
 * Binds one price row per VipPriceItem into a list layout: convert hands each row to bindPrice,
 * which writes the level and price text and picks the style from the item's highlight flag.
 * Highlighted rows get black 15sp text and all others grey 12sp text. Both branches set colour and
 * size for both views on every bind, so a recycled row never keeps the previous item's style.
 */
package com.briredor.ui.game.detail.summary;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class VipPriceAdapter extends BaseQuickAdapter<VipPriceItem, BaseViewHolder> {

    VipPriceAdapter(List<VipPriceItem> items) {
        super(R.layout.adapter_vip_price_list_item, items);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipPriceItem item) {
        bindPrice(helper, item);
    }

    protected void bindPrice(BaseViewHolder helper, VipPriceItem vipPrice) {
        Context context = helper.itemView.getContext();
        TextView levelView = helper.getView(R.id.level);
        TextView priceView = helper.getView(R.id.price);

        if (vipPrice.isHighlighted()) {
            levelView.setTextColor(Color.BLACK);
            priceView.setTextColor(Color.BLACK);

            levelView.setTextSize(15f);
            priceView.setTextSize(15f);
        } else {
            levelView.setTextColor(Color.parseColor("#666666"));
            priceView.setTextColor(Color.parseColor("#666666"));

            levelView.setTextSize(12f);
            priceView.setTextSize(12f);
        }
        levelView.setText(vipPrice.getLevel());
        priceView.setText(vipPrice.getPrice());
    }
}
