package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's banner (an app class kept in the banner library's package): the library Banner, built
 * from code with the attributes of its host view (widget.BannerView).
 */
public class CustomBanner extends Banner {

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
