/*
 * Launches LoginActivity with an optional account to prefill, starting from either an activity or
 * a fragment. Which one is used is fixed by the Builder constructor that was called. build hands
 * the builder to the navigator, and start reads it.
 */
package com.briredor.ui.user.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Login page navigator.
 */
public class LoginNavigator {

    public static class Builder {
        Activity activity;
        Fragment fragment;
        String account;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Goes into the "account" extra that LoginActivity reads. A null value gives an empty
         * account field.
         */
        public Builder setAccount(String account) {
            this.account = account;

            return this;
        }

        public LoginNavigator build() {
            return new LoginNavigator(this);
        }
    }

    private Builder builder;

    private LoginNavigator(Builder builder) {
        this.builder = builder;
    }

    /**
     * An activity takes precedence. Otherwise the fragment's context builds the intent and the
     * fragment starts it.
     */
    public void start() {
        if (builder.activity != null) {
            Intent intent = new Intent(builder.activity, LoginActivity.class);
            intent.putExtra("account", builder.account);
            builder.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(builder.fragment.getContext(), LoginActivity.class);
            intent.putExtra("account", builder.account);
            builder.fragment.startActivity(intent);
        }
    }
}
