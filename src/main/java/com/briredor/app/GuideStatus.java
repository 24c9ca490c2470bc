/*
 * Persists one flag in the "use_guides" preferences telling whether the guide invitation has been
 * shown; it reads false until markGuideInvited runs.
 */
package com.briredor.app;

import android.content.Context;
import android.content.SharedPreferences;

public class GuideStatus {

    private static SharedPreferences getPrefs() {
        return AppContext.getSharedPreferences2("use_guides", Context.MODE_PRIVATE);
    }

    public static boolean isGuideInvited() {
        return getPrefs().getBoolean("guide_invited", false);
    }

    public static void markGuideInvited() {
        getPrefs().edit().putBoolean("guide_invited", true).apply();
    }
}
