/*
 * Starts the bid detail screen from a fragment and passes the trade id as the trade_id extra the
 * activity requires. Build it with a fragment, set the id, then call start; an id left unset makes
 * the activity close at once.
 */
package com.briredor.ui.transaction.bargain.record.bargainapply.detail;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class BargainApplyDetailLauncher {

    private Builder builder;

    private BargainApplyDetailLauncher(Builder builder) {
        this.builder = builder;
    }

    public void start() {
        Intent intent = new Intent(builder.fragment.getContext(), BargainApplyDetailActivity.class);
        intent.putExtra("trade_id", builder.tradeId);
        builder.fragment.startActivity(intent);
    }

    public static class Builder {

        Fragment fragment;
        String tradeId;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setTradeId(String tradeId) {
            this.tradeId = tradeId;
            return this;
        }

        public BargainApplyDetailLauncher build() {
            return new BargainApplyDetailLauncher(this);
        }
    }
}
