/* Stand-in for the UMeng SDK (common + share, not served): the members this app calls, written from its callers. */
package com.umeng.socialize.media;

import android.content.Context;

/** A share image, from a url or a resource. */
public class UMImage {

    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
