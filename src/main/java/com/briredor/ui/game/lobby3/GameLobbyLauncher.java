/*
 * Builds and fires the intent that opens GameLobbyActivity from a fragment. The intent carries the
 * category list and the category to show first, under the extra keys the activity reads.
 */
package com.briredor.ui.game.lobby3;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.briredor.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class GameLobbyLauncher {

    private Builder builder;

    private GameLobbyLauncher(Builder builder) {
        this.builder = builder;
    }

    public void start() {
        Intent intent = new Intent(builder.fragment.getContext(), GameLobbyActivity.class);
        // The list must be an ArrayList, because it is cast before being put in the intent. A null
        // list or category makes the activity finish immediately.
        intent.putParcelableArrayListExtra("categories", (ArrayList<? extends Parcelable>) builder.categories);
        intent.putExtra("category", builder.category);
        builder.fragment.startActivity(intent);
    }

    public static class Builder {

        Fragment fragment;
        List<Category> categories;
        Category category;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder withCategories(List<Category> categories, Category category) {
            this.categories = categories;
            this.category = category;

            return this;
        }

        public GameLobbyLauncher build() {
            return new GameLobbyLauncher(this);
        }

    }

}
