package com.briredor.common.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

/**
 * A Glide target for an ImageView that shows the image (placeholder, result or error drawable)
 * over a fixed background drawable, e.g. an avatar inside a ring. The background is set when the
 * load starts, so it shows before the image arrives.
 */
public class DrawableBackgroundTarget extends DrawableImageViewTarget {

    private final int backgroundRes;

    public DrawableBackgroundTarget(ImageView view, @DrawableRes int backgroundRes) {
        super(view);
        this.backgroundRes = backgroundRes;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        view.setBackgroundResource(backgroundRes);
        super.onLoadStarted(placeholder);
    }

    @Override
    protected void setResource(@Nullable Drawable resource) {
        view.setBackgroundResource(backgroundRes);
        super.setResource(resource);
    }
}
