/* Stand-in for the UMeng SDK (common + share, not served): the members this app calls, written from its callers. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** Share results arrive through the activity; this stand-in's shares report to the listener at once. */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Nothing waits for a platform app's result here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
