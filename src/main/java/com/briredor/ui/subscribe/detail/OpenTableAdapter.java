/*
 * Adapter that binds each OpenTableInfo to a row showing its service name and opening time, with
 * no click handling.
 */
package com.briredor.ui.subscribe.detail;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.OpenTableInfo;

class OpenTableAdapter extends BaseQuickAdapter<OpenTableInfo, BaseViewHolder> {

    OpenTableAdapter() {
        super(R.layout.adapter_subscribe_detail_open_table_list_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, OpenTableInfo openTableInfo) {
        convertOpenTable(holder, openTableInfo);
    }

    protected void convertOpenTable(BaseViewHolder holder, OpenTableInfo openTableInfo) {
        // Both values are set exactly as the bean returns them, with no formatting.
        holder.setText(R.id.server_name, openTableInfo.getServiceName())
                .setText(R.id.open_table_time, openTableInfo.getOpenTime());
    }
}
