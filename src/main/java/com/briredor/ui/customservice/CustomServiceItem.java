/*
 * Row model that flattens a QQ or QQGroup bean into a name, a number and an optional key. The type
 * constant it carries is what the multi-type adapter uses to pick a row layout.
 */
package com.briredor.ui.customservice;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.bean.QQ;
import com.briredor.bean.QQGroup;

class CustomServiceItem implements MultiItemEntity {
    static final int QQ = 1;
    static final int QQ_GROUP = 2;

    private String name;
    private String number;
    private String androidKey;
    private int itemType;

    /**
     * Items built from a single QQ leave androidKey null; only group items carry one.
     */
    CustomServiceItem(QQ qq) {
        itemType = QQ;
        this.name = qq.getName();
        this.number = qq.getNumber();
    }

    CustomServiceItem(QQGroup group) {
        itemType = QQ_GROUP;
        this.name = group.getName();
        this.number = group.getNumber();
        this.androidKey = group.getAndroidKey();
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getAndroidKey() {
        return androidKey;
    }
}
