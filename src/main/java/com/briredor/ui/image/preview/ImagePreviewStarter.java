/*
 * Builds and sends the intent that opens ImagePreviewActivity, from either an Activity or a
 * support Fragment. Builder gathers the source, the URL list and the start index. build wraps
 * them, and start writes them under "image_urls" and "index", the keys the preview activity reads.
 */
package com.briredor.ui.image.preview;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewStarter {
    private Builder builder;

    private ImagePreviewStarter(Builder builder) {
        this.builder = builder;
    }

    /**
     * The Activity path is used whenever one was given. The Fragment constructor leaves activity
     * null, so that case falls to the fragment branch.
     */
    public void start() {
        if (builder.activity != null) {
            Intent intent = new Intent(builder.activity, ImagePreviewActivity.class);
            // putStringArrayListExtra takes an ArrayList, so the list passed to setImagesAndIndex
            // must be an ArrayList, or this cast throws ClassCastException.
            intent.putStringArrayListExtra("image_urls", (ArrayList<String>) builder.imageUrls);
            intent.putExtra("index", builder.index);
            builder.activity.startActivity(intent);
        } else {
            // The fragment must be attached when start is called, since it provides both the
            // context and startActivity.
            Intent intent = new Intent(builder.fragment.getContext(), ImagePreviewActivity.class);
            intent.putStringArrayListExtra("image_urls", (ArrayList<String>) builder.imageUrls);
            intent.putExtra("index", builder.index);
            builder.fragment.startActivity(intent);
        }
    }

    public static class Builder {
        Activity activity;
        Fragment fragment;
        List<String> imageUrls;
        int index;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * index is the position in imageUrls that the preview opens at; nothing here checks it
         * against the list size.
         */
        public Builder setImagesAndIndex(List<String> imageUrls, int index) {
            this.imageUrls = imageUrls;
            this.index = index;
            return this;
        }

        public ImagePreviewStarter build() {
            return new ImagePreviewStarter(this);
        }
    }
}
