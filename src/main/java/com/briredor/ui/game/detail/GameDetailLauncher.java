/*
 * Builds and fires the intent that opens GameDetailActivity, from either an activity or a
 * fragment. It carries the detail_type, game_info and game_id extras, whose keys must match the
 * ones GameDetailActivity.onCreate reads. Callers create a Builder, set the game info or id, call
 * build and then launch.
 */
package com.briredor.ui.game.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.briredor.bean.GameInfo;

public class GameDetailLauncher {
    private Builder builder;

    private GameDetailLauncher(Builder builder) {
        this.builder = builder;
    }

    /**
     * The activity is used when present; otherwise the fragment supplies both the context and
     * startActivity, so one of the two must be non-null. All three extras are added even when
     * null.
     */
    public void launch() {
        if (builder.activity != null) {
            Intent intent = new Intent(builder.activity, GameDetailActivity.class);
            intent.putExtra("detail_type", builder.detailType);
            intent.putExtra("game_info", builder.gameInfo);
            intent.putExtra("game_id", builder.gameId);
            builder.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(builder.fragment.getContext(), GameDetailActivity.class);
            intent.putExtra("detail_type", builder.detailType);
            intent.putExtra("game_info", builder.gameInfo);
            intent.putExtra("game_id", builder.gameId);
            builder.fragment.startActivity(intent);
        }
    }

    public static class Builder {
        Activity activity;
        Fragment fragment;
        GameInfo gameInfo;
        String gameId;
        int detailType;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Both setters select mode 1. If neither is called, detail_type stays 0 and the detail
         * screen finishes right after opening.
         */
        public Builder withGameInfo(GameInfo gameInfo) {
            this.detailType = 1;
            this.gameInfo = gameInfo;
            return this;
        }

        public Builder withGameId(String gameId) {
            this.detailType = 1;
            this.gameId = gameId;
            return this;
        }

        public GameDetailLauncher build() {
            return new GameDetailLauncher(this);
        }
    }
}
