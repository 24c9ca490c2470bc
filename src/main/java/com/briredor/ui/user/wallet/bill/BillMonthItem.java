/*
 * Month header row for the bill list: it holds the "yyyy-MM" key that BillActivity groups by and
 * reports view type 1.
 */
package com.briredor.ui.user.wallet.bill;

import com.chad.library.adapter.base.entity.MultiItemEntity;

class BillMonthItem implements MultiItemEntity {

    private String month;

    public BillMonthItem(String month) {
        this.month = month;
    }

    public String getMonth() {
        return month;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
