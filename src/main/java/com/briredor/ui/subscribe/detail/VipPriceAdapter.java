/*
 * Binds VIP price rows into a list item layout holding level and price text, giving the header row
 * larger black text and every other row smaller grey text; convert only forwards to bindItem.
 */
package com.briredor.ui.subscribe.detail;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class VipPriceAdapter extends BaseQuickAdapter<VipPriceItem, BaseViewHolder> {
    VipPriceAdapter(@Nullable List<VipPriceItem> data) {
        super(R.layout.adapter_subscribe_detail_vip_price_list_item, data);
    }

    /**
     * Both branches set color and size, because recycled views keep the last row's style: without
     * the else branch, a data row reusing a header's view would stay 15sp black instead of 12sp
     * grey.
     */
    protected void bindItem(BaseViewHolder helper, VipPriceItem item) {
        Context context = helper.itemView.getContext();
        TextView level = helper.getView(R.id.level);
        TextView price = helper.getView(R.id.price);

        if (item.isHeader()) {
            level.setTextColor(Color.BLACK);
            price.setTextColor(Color.BLACK);

            level.setTextSize(15.0F);
            price.setTextSize(15.0F);
        } else {
            level.setTextColor(Color.parseColor("#666666"));
            price.setTextColor(Color.parseColor("#666666"));

            level.setTextSize(12.0F);
            price.setTextSize(12.0F);
        }

        level.setText(item.getLevel());
        price.setText(item.getPrice());
    }

    @Override
    protected void convert(BaseViewHolder helper, VipPriceItem item) {
        bindItem(helper, item);
    }
}
