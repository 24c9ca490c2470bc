package com.briredor.ui.user.wallet;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One entry of the wallet's service grid: the id WalletActivity switches on, the icon drawn above
 * the label and the label text.
 */
class ServiceItem {

    private int id;

    @DrawableRes
    private int iconRes;

    @StringRes
    private int titleRes;

    ServiceItem(int id, @DrawableRes int iconRes, @StringRes int titleRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getId() {
        return id;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }
}
