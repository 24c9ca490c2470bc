package com.briredor.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Image engine backed by Glide. The two placeholder overloads build identical requests. The two
 * sized overloads both use Priority.HIGH and differ only by the g() step before load.
 */
public class GlideImageLoader implements ImageEngine {
    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.b(context)
                .f()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .a(placeholder)
                        .f())
                .into(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.b(context)
                .f()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .a(placeholder)
                        .f())
                .into(imageView);
    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.b(context)
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .h())
                .into(imageView);

    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.b(context)
                .g()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .h())
                .into(imageView);
    }
}
