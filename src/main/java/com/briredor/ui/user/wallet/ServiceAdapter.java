/*
 * Binds each ServiceItem to one cell of the wallet service grid, showing its title text with its
 * icon above it.
 */
package com.briredor.ui.user.wallet;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class ServiceAdapter extends BaseQuickAdapter<ServiceItem, BaseViewHolder> {

    ServiceAdapter(List<ServiceItem> data) {
        super(R.layout.adapter_wallet_service_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceItem item) {
        TextView serviceText = helper.getView(R.id.service);

        serviceText.setText(item.getTitleRes());
        // The four arguments are the start, top, end and bottom drawable resource ids, and 0 means
        // no drawable, so only the top slot gets an icon.
        serviceText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
    }

}
