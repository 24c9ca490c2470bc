/*
 * Builds the intent that starts PayActivity. The Builder holds the calling activity and one order
 * setup; setNormalPay or setBargainPay must be called before start, because payType otherwise
 * stays 0 and PayActivity closes at once. The extra keys written in start are the ones PayActivity
 * reads, so the two must change together.
 */
package com.briredor.ui.user.wallet.pay;

import android.app.Activity;
import android.content.Intent;

import com.briredor.bean.CreatePay;

public class PayLauncher {

    private Builder builder;

    private PayLauncher(Builder builder) {
        this.builder = builder;
    }

    public void start() {
        Intent intent = new Intent(builder.activity, PayActivity.class);
        intent.putExtra("pay_type", builder.payType);
        intent.putExtra("pay_mode", builder.payMode);
        // CreatePay goes in as a Parcelable, which PayActivity reads back with getParcelableExtra.
        intent.putExtra("create_pay", builder.createPay);
        intent.putExtra("bargain", builder.bargain);
        builder.activity.startActivity(intent);
    }

    public static class Builder {

        Activity activity;
        int payType;
        int payMode;
        CreatePay createPay;
        boolean bargain;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Leaves bargain at its earlier value, which PayActivity ignores for normal orders.
         */
        public Builder setNormalPay(int payMode, CreatePay createPay) {
            this.payType = ORDER_TYPE_NORMAL;
            this.payMode = payMode;
            this.createPay = createPay;
            return this;
        }

        /**
         * bargain true selects the bargain page and status query, and false selects the trumpet
         * ones. Calling either setter again overwrites type, mode and order.
         */
        public Builder setBargainPay(int payMode, CreatePay createPay, boolean bargain) {
            this.payType = ORDER_TYPE_BARGAIN;
            this.payMode = payMode;
            this.createPay = createPay;
            this.bargain = bargain;
            return this;
        }

        public PayLauncher build() {
            return new PayLauncher(this);
        }
    }

    /**
     * Values of the "pay_type" extra; 0 is kept free to mean "not set".
     */
    public static final int ORDER_TYPE_NORMAL = 1;
    public static final int ORDER_TYPE_BARGAIN = 2;
}
