/*
 * Starts TrumpetBuyActivity with the trade id, trumpet detail and bargain flag gathered by a
 * builder. The extra keys written in start must match the ones TrumpetBuyActivity reads. That
 * activity finishes at once if the trade id is empty or the detail is null, so setOrder has to be
 * called before build.
 */
package com.briredor.ui.transaction.trumpet.buy;

import android.app.Activity;
import android.content.Intent;

import com.briredor.bean.TrumpetDetail;

public class TrumpetBuyLauncher {

    private TrumpetBuyBuilder builder;

    private TrumpetBuyLauncher(TrumpetBuyBuilder builder) {
        this.builder = builder;
    }

    public void start() {
        Intent intent = new Intent(builder.activity, TrumpetBuyActivity.class);
        intent.putExtra("trade_id", builder.tradeId);
        intent.putExtra("trumpet_detail", builder.trumpetDetail);
        intent.putExtra("bargain", builder.bargain);
        builder.activity.startActivity(intent);
    }

    public static class TrumpetBuyBuilder {
        Activity activity;
        String tradeId;
        TrumpetDetail trumpetDetail;
        boolean bargain;

        public TrumpetBuyBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Sets all three order values together. Passing bargain as true makes the buy screen show
         * the price input and create a bargain order.
         */
        public TrumpetBuyBuilder setOrder(String tradeId, TrumpetDetail trumpetDetail, boolean bargain) {
            this.tradeId = tradeId;
            this.trumpetDetail = trumpetDetail;
            this.bargain = bargain;
            return this;
        }

        public TrumpetBuyLauncher build() {
            return new TrumpetBuyLauncher(this);
        }
    }
}
