/*
 * Opens the trumpet chooser. The builder collects the calling activity and the game info, and
 * start puts that game info under the "game_info" extra, which TrumpetChooseActivity reads in
 * onCreate. If setGameInfo is never called, the extra is null and the chooser finishes at once.
 */
package com.briredor.ui.transaction.trumpet.choose;

import android.app.Activity;
import android.content.Intent;

import com.briredor.bean.GameInfo;

public class TrumpetChooseLauncher {

    private Builder activityBuilder;

    private TrumpetChooseLauncher(Builder builder) {
        this.activityBuilder = builder;
    }

    public void start() {
        Intent intent = new Intent(activityBuilder.activity, TrumpetChooseActivity.class);
        intent.putExtra("game_info", activityBuilder.gameInfo);
        activityBuilder.activity.startActivity(intent);
    }

    public static class Builder {

        Activity activity;

        GameInfo gameInfo;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setGameInfo(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
            return this;
        }

        public TrumpetChooseLauncher build() {
            return new TrumpetChooseLauncher(this);
        }
    }
}
