/*
 * Builds and fires the intent that opens GameSearchActivity, starting from either an Activity or a
 * support Fragment. The search_type extra is set by one of three builder methods: 1 for game
 * detail, 2 for transaction and 3 for dynamic transaction.
 */
package com.briredor.ui.search.game;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class GameSearchLauncher {

    private Builder builder;

    private GameSearchLauncher(Builder builder) {
        this.builder = builder;
    }

    public void launch() {
        // When the activity is set, it builds and starts the intent. Otherwise the fragment's
        // context builds the intent and the fragment starts it.
        if (builder.activity != null) {
            Intent intent = new Intent(builder.activity, GameSearchActivity.class);
            intent.putExtra("search_type", builder.searchType);
            builder.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(builder.fragment.getContext(), GameSearchActivity.class);
            intent.putExtra("search_type", builder.searchType);
            builder.fragment.startActivity(intent);
        }
    }

    public static class Builder {

        Activity activity;
        Fragment fragment;
        /**
         * This stays 0 if no with-method is called. launch still puts 0 in the intent, so the
         * activity's default of 1 is not used and result taps match no case.
         */
        int searchType;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder withGameDetail() {
            this.searchType = 1;
            return this;
        }

        public Builder withTransaction() {
            this.searchType = 2;
            return this;
        }

        public Builder withDynamicTransaction() {
            this.searchType = 3;
            return this;
        }

        public GameSearchLauncher build() {
            return new GameSearchLauncher(this);
        }

    }
}
