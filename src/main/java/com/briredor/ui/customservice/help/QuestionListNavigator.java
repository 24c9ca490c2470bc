/*
 * Builder-configured launcher that opens QuestionListActivity from a fragment, with the chosen
 * category attached as an Intent extra.
 */
package com.briredor.ui.customservice.help;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.briredor.ui.customservice.QuestionCategory;

public class QuestionListNavigator {
    private Builder builder;

    private QuestionListNavigator(final Builder builder) {
        this.builder = builder;
    }

    public void start() {
        Fragment fragment = builder.fragment;
        // Takes its context from the fragment, so the fragment must be attached when start is
        // called.
        Intent intent = new Intent(fragment.getContext(), QuestionListActivity.class);
        // If setCategory was never called, this extra is null and the target activity finishes at
        // once.
        intent.putExtra("rebate_category", builder.category);
        fragment.startActivity(intent);
    }

    public static class Builder {
        Fragment fragment;
        QuestionCategory category;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setCategory(final QuestionCategory category) {
            this.category = category;
            return this;
        }

        public QuestionListNavigator build() {
            return new QuestionListNavigator(this);
        }
    }
}
