/*
 * Adapter for a multi-type list that registers one row layout per CustomServiceItem type constant
 * and binds each item's name into whichever layout its type selects.
 */
package com.briredor.ui.customservice;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.ArrayList;

class CustomServiceAdapter extends BaseMultiItemQuickAdapter<CustomServiceItem, BaseViewHolder> {

    CustomServiceAdapter() {
        // Starts with an empty list, so rows appear only after data is supplied to the adapter
        // later.
        super(new ArrayList<CustomServiceItem>());
        addItemType(CustomServiceItem.QQ, R.layout.adapter_customer_service_list_qq_item);
        addItemType(CustomServiceItem.QQ_GROUP, R.layout.adapter_customer_service_list_qqgroup_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, CustomServiceItem item) {
        bindItem(holder, item);
    }

    protected void bindItem(BaseViewHolder holder, CustomServiceItem item) {
        // Only the name is bound. Taps on the open view go to the adapter's child-click listener,
        // not its row-click listener.
        holder.setText(R.id.name, item.getName())
                .addOnClickListener(R.id.open);
    }
}
