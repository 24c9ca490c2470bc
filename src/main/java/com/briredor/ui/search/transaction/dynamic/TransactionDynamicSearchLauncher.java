/*
 * Builds an explicit Intent that opens TransactionDynamicSearchListActivity from the supplied
 * Activity. The game id set on the builder travels in the "game_id" extra.
 */
package com.briredor.ui.search.transaction.dynamic;

import android.app.Activity;
import android.content.Intent;

public class TransactionDynamicSearchLauncher {

    public static class TransactionDynamicSearchLauncherBuilder {

        Activity activity;
        String gameId;

        public TransactionDynamicSearchLauncherBuilder(Activity activity) {
            this.activity = activity;
        }

        public TransactionDynamicSearchLauncherBuilder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public TransactionDynamicSearchLauncher build() {
            return new TransactionDynamicSearchLauncher(this);
        }
    }

    private TransactionDynamicSearchLauncherBuilder builder;

    private TransactionDynamicSearchLauncher(TransactionDynamicSearchLauncherBuilder builder) {
        this.builder = builder;
    }

    public void launch() {
        Intent intent = new Intent(builder.activity, TransactionDynamicSearchListActivity.class);
        // The game id must be set before launch, because the opened screen finishes immediately
        // when this extra is null or empty.
        intent.putExtra("game_id", builder.gameId);

        builder.activity.startActivity(intent);
    }
}
