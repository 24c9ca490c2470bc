/* Stand-in for the JPush Android client (cn.jpush.android.api, not served): the members this app calls, written from its callers. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * A plain push client kept on the device: it records whether pushing is on and the alias, and
 * PushDelivery hands pushes to the app as the real client does, by broadcasts to the app's
 * receiver carrying the action and extra constants below.
 */
public class JPushInterface {

    /** A notification push was shown. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** The user tapped a shown notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** A custom (message) push arrived; nothing is shown. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    /** Title of a notification push. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** Text of a notification push. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** Title of a custom message. */
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    /** Text of a custom message. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** The push's extra fields, as a JSON object string. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    static final String TAG = "JPush";
    private static final String PREFS = "jpush_client";

    static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("initialized", true).apply();
        log("init");
    }

    /** Binds the device to an alias (sequence numbers only tell calls apart). */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        log("setAlias " + sequence + ": " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        log("deleteAlias " + sequence);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        log("resumePush");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        log("stopPush");
    }

    /** Pushes reach the app only after init and while not stopped. */
    static boolean isReceiving(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("initialized", false) && !prefs.getBoolean("stopped", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
