package com.briredor.im;

import android.content.Context;

/**
 * No IM SDK is in this project: this is a plain helper that records the login (user name, member
 * id and time) in the prefs "im_login". The signature and token are not stored.
 */
public class ImLoginHelper {

    public static void login(String userName, String userSig, String token, String memberId, Context context) {
        context.getSharedPreferences("im_login", Context.MODE_PRIVATE).edit()
                .putString("user_name", userName)
                .putString("member_id", memberId)
                .putLong("login_time", System.currentTimeMillis())
                .apply();
    }
}
