/*
 * Copies the five fields of a BillRecord into a list row of view type 2, so the adapter can read
 * the record's getters while binding the record layout.
 */
package com.briredor.ui.user.wallet.bill;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.bean.BillRecord;

class BillRecordItem extends BillRecord implements MultiItemEntity {

    BillRecordItem(BillRecord billRecord) {
        super(billRecord.getTitle(), billRecord.getMoney(), billRecord.getTime(),
                billRecord.getConsumeType(), billRecord.getBillType());
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
