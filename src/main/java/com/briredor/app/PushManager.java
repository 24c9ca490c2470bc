/*
 * Wraps JPush setup together with the locally stored push messages. init must run after
 * DbManager.init, because it takes the message DAO from the shared session; every later message
 * call uses that DAO. The receive-push choice is saved in the "message" preferences and applied to
 * JPush whenever it changes.
 */
package com.briredor.app;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.briredor.db.MessageDao;
import com.briredor.db.entity.Message;
import com.briredor.db.entity.UserInfo;

import java.util.List;

public class PushManager {

    private static MessageDao messageDao;

    /**
     * Debug logging is turned off before JPush is initialised with the application context.
     */
    static void init() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(AppContext.getContext());
        messageDao = DbManager.getDaoSession().getMessageDao();
    }

    public static void setAlias(UserInfo userInfo) {
        // The member id becomes the push alias, with 0 as the fixed sequence number for both
        // setting and deleting.
        JPushInterface.setAlias(AppContext.getContext(), 0, userInfo.getMemberId());
    }

    public static void clearAlias() {
        JPushInterface.deleteAlias(AppContext.getContext(), 0);
    }

    public static void saveMessage(Message message) {
        // A single message is inserted inside a transaction by wrapping it in a one-element array.
        messageDao.insertInTx(new Message[]{message});
    }

    public static List<Message> getMessages() {
        // Sorted by descending id, so the most recently inserted message comes first.
        return messageDao.queryBuilder().orderDesc(MessageDao.Properties.idColumn).list();
    }

    public static void clearMessages() {
        messageDao.deleteAll();
    }

    private static SharedPreferences getPrefs() {
        return AppContext.getSharedPreferences2("message", Context.MODE_PRIVATE);
    }

    public static boolean isPushReceiving() {
        return getPrefs().getBoolean("receive_push", true);
    }

    /**
     * JPush is resumed or stopped before the flag is saved; isPushReceiving reads true until this
     * has stored false.
     */
    public static void setPushEnabled(boolean enabled) {
        if (enabled) {
            JPushInterface.resumePush(AppContext.getContext());
        } else {
            JPushInterface.stopPush(AppContext.getContext());
        }
        getPrefs().edit().putBoolean("receive_push", enabled).apply();
    }
}
