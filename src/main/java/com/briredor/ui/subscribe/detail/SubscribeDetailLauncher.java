/*
 * Builder-style helper that starts SubscribeDetailActivitry from a Fragment, passing the GameInfo
 * under the "game_info" extra that the activity reads in onCreate.
 */
package com.briredor.ui.subscribe.detail;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.briredor.bean.GameInfo;

public class SubscribeDetailLauncher {

    private Builder builder;

    private SubscribeDetailLauncher(Builder builder) {
        this.builder = builder;
    }

    public void start() {
        Intent intent = new Intent(builder.fragment.getContext(), SubscribeDetailActivitry.class);
        // If setGameInfo was never called, this extra is null and the activity finishes at once.
        intent.putExtra("game_info", builder.gameInfo);

        // Started through the fragment, whose getContext() also supplied the Intent's context.
        builder.fragment.startActivity(intent);
    }

    public static class Builder {

        Fragment fragment;
        GameInfo gameInfo;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setGameInfo(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
            return this;
        }

        public SubscribeDetailLauncher build() {
            return new SubscribeDetailLauncher(this);
        }
    }

}
