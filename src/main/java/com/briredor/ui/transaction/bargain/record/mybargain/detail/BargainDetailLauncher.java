/*
 * Builds and fires an Intent that opens MyBargainRecordDetailActivity, passing the trade id under
 * the "trade_id" extra. A Builder is created from either an Activity or a Fragment and collects
 * the trade id. build() wraps the Builder in a launcher, and start() launches from whichever host
 * was given.
 */
package com.briredor.ui.transaction.bargain.record.mybargain.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class BargainDetailLauncher {

    private Builder builder;

    private BargainDetailLauncher(Builder builder) {
        this.builder = builder;
    }

    /**
     * The Activity host is checked first; only when it is null does the Fragment branch run, so a
     * Builder must have been given a non-null host.
     */
    public void start() {
        if (builder.activity != null) {
            Intent intent = new Intent(builder.activity, MyBargainRecordDetailActivity.class);
            intent.putExtra("trade_id", builder.tradeId);
            builder.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(builder.fragment.getContext(), MyBargainRecordDetailActivity.class);
            intent.putExtra("trade_id", builder.tradeId);
            builder.fragment.startActivity(intent);
        }
    }

    public static class Builder {
        Activity activity;
        Fragment fragment;

        String tradeId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * If this is never called, tradeId stays null and the extra is put as null.
         */
        public Builder setTradeId(String tradeId) {
            this.tradeId = tradeId;
            return this;
        }

        public BargainDetailLauncher build() {
            return new BargainDetailLauncher(this);
        }
    }
}
