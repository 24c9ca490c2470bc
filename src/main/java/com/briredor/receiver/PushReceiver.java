/*
 * Turns each push broadcast into a Message through toMessage, which parses the extra JSON and
 * fills a missing time with the current time. Received notifications and custom messages both go
 * through onMessageArrived, which saves the message before posting it. An opened notification is
 * not saved here: it is posted sticky, and then the app's launcher activity is started. Any other
 * action is ignored.
 */
package com.briredor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.briredor.app.PushManager;
import com.briredor.db.entity.Message;
import com.briredor.event.MessageEvent;
import com.briredor.event.MessageReceivedEvent;
import com.briredor.util.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push client's broadcasts. An arriving push is stored in the message inbox and
 * posted as MessageEvent; an opened notification is posted as a sticky MessageReceivedEvent for
 * MainActivity, and the app is brought up to handle it.
 * The push's extra JSON may carry type, category, url, image, trade_id, game_id and time.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Notification broadcasts and custom-message broadcasts carry their title and body under
        // different extra keys, so each branch reads its own pair.
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            onMessageArrived(toMessage(intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(JPushInterface.EXTRA_ALERT),
                    intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            onMessageArrived(toMessage(intent.getStringExtra(JPushInterface.EXTRA_TITLE),
                    intent.getStringExtra(JPushInterface.EXTRA_MESSAGE),
                    intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Message message = toMessage(intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(JPushInterface.EXTRA_ALERT),
                    intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            // Posted sticky so that a subscriber registering only after the launch below still
            // receives it.
            EventBus.getDefault().postSticky(new MessageReceivedEvent(message));
            // getLaunchIntentForPackage returns null when the package has no launcher activity; in
            // that case nothing is started.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launch);
            }
        }
    }

    private void onMessageArrived(Message message) {
        PushManager.saveMessage(message);
        EventBus.getDefault().post(new MessageEvent(message));
    }

    private static Message toMessage(String title, String text, String extrasJson) {
        // Starts empty, so a missing or malformed extra still yields a message with null strings
        // and zero type and category.
        JSONObject extras = new JSONObject();
        if (!TextUtils.isEmpty(extrasJson)) {
            try {
                extras = new JSONObject(extrasJson);
            } catch (JSONException e) {
                Log.w(TAG, "extras are not a JSON object: " + extrasJson, e);
            }
        }
        String time = optString(extras, "time");
        if (TextUtils.isEmpty(time)) {
            // A push without a time gets the moment it was received, formatted in this pattern.
            time = DateUtils.format2("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        }
        return new Message(null, title, text, time,
                extras.optInt("type"), extras.optInt("category"),
                optString(extras, "url"), optString(extras, "image"),
                optString(extras, "trade_id"), optString(extras, "game_id"));
    }

    /** null when the key is missing or JSON null. */
    private static String optString(JSONObject json, String key) {
        // optString alone returns an empty string for a missing key and the text "null" for a JSON
        // null; the isNull check turns both into null.
        return json.isNull(key) ? null : json.optString(key);
    }
}
