/*
 * Binds each server opening entry to a row showing its server name and opening time, as the
 * strings come from the data with no formatting. The summary fragment fills it through setNewData
 * and shows it in a horizontal list.
 */
package com.briredor.ui.game.detail.summary;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.OpenTableInfo;

class OpenTableListAdapter extends BaseQuickAdapter<OpenTableInfo, BaseViewHolder> {
    OpenTableListAdapter() {
        super(R.layout.adapter_game_detail_open_table_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, OpenTableInfo item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, OpenTableInfo tableInfo) {
        holder.setText(R.id.server_name, tableInfo.getServiceName())
                .setText(R.id.open_table_time, tableInfo.getOpenTime());
    }
}
