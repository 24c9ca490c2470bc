/*
 * Opens the trumpet detail screen with the trade id under the "trade_id" extra. The builder
 * constructor chosen decides whether the launch goes through an activity or a fragment.
 */
package com.briredor.ui.transaction.trumpet.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class TrumpetDetailLauncher {

    private Builder builder;

    private TrumpetDetailLauncher(Builder builder) {
        this.builder = builder;
    }

    public void start() {
        // The activity path wins whenever an activity is set. The fragment path is taken only when
        // the Activity constructor was not used or got null. In that case the fragment's context
        // builds the intent and the fragment itself starts it.
        if (builder.activity != null) {
            Intent intent = new Intent(builder.activity, TrumpetDetailActivity.class);
            intent.putExtra("trade_id", builder.tradeId);
            builder.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(builder.fragment.getContext(), TrumpetDetailActivity.class);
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
         * The id is not checked. Null or empty values are passed to the detail screen as they are.
         */
        public Builder setTradeId(String tradeId) {
            this.tradeId = tradeId;
            return this;
        }

        public TrumpetDetailLauncher build() {
            return new TrumpetDetailLauncher(this);
        }
    }
}
