/*
 * Builds an explicit Intent that opens TransactionSearchListActivity from the given Activity,
 * passing the game id chosen through the builder.
 */
package com.briredor.ui.search.transaction;

import android.app.Activity;
import android.content.Intent;

public class TransactionSearchLauncher {

    public static class TransactionSearchLauncherBuilder {

        Activity activity;
        String gameId;

        public TransactionSearchLauncherBuilder(Activity activity) {
            this.activity = activity;
        }

        public TransactionSearchLauncherBuilder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public TransactionSearchLauncher build() {
            return new TransactionSearchLauncher(this);
        }
    }

    private TransactionSearchLauncherBuilder builder;

    private TransactionSearchLauncher(TransactionSearchLauncherBuilder builder) {
        this.builder = builder;
    }

    public void launch() {
        Intent intent = new Intent(builder.activity, TransactionSearchListActivity.class);
        // setGameId must be called before launch, because the target screen closes at once when
        // the "game_id" extra is null or empty.
        intent.putExtra("game_id", builder.gameId);

        builder.activity.startActivity(intent);
    }
}
