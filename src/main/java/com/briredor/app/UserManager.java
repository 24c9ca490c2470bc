/*
 * Tracks the logged-in user in memory and mirrors it in the UserInfo table: init loads the first
 * stored row, each setter changes the in-memory object and then writes it back with
 * insertOrReplace, and logout clears both. init needs DbManager's session, so it must run after
 * DbManager.init. A separate "account_histories" preference holds past login names as
 * semicolon-separated "name-timestamp" entries, returned newest first for login suggestions.
 */
package com.briredor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.briredor.db.UserInfoDao;
import com.briredor.db.entity.UserInfo;
import com.briredor.im.ImLoginHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserManager {

    private static UserInfoDao userInfoDao;
    private static UserInfo currentUser;

    /**
     * Only the first row the query returns is used; with no rows currentUser stays null, which
     * isLoggedIn reports as logged out.
     */
    static void init() {
        userInfoDao = DbManager.getDaoSession().getUserInfoDao();
        List<UserInfo> userInfoList = userInfoDao.queryBuilder().build().list();
        if (!userInfoList.isEmpty()) {
            currentUser = userInfoList.get(0);
        }
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * Gives "" instead of failing when nobody is logged in.
     */
    public static String getToken2() {
        return isLoggedIn() ? getCurrentUser().getToken() : "";
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
        userInfoDao.insertOrReplace(currentUser);
    }

    /**
     * This setter and the ones after it require a logged-in user; with currentUser null they throw
     * a NullPointerException.
     */
    public static void setNickName(String nickName) {
        currentUser.setNickName(nickName);
        userInfoDao.insertOrReplace(currentUser);
    }

    public static void setAvatarUrl(String avatarUrl) {
        currentUser.setAvatarUrl(avatarUrl);
        userInfoDao.insertOrReplace(currentUser);
    }

    /**
     * Sets the auth state to 1 together with the name and ID number, all in one write.
     */
    public static void setRealName(String realName, String identity) {
        currentUser.setRealName(realName);
        currentUser.setIdNumber(identity);
        currentUser.setRealNameAuthState(1);
        userInfoDao.insertOrReplace(currentUser);
    }

    /**
     * Deleting every stored row means the next init also finds no user.
     */
    public static void logout() {
        currentUser = null;
        userInfoDao.deleteAll();
    }

    public static void loginIm(String userSig) {
        UserInfo user = getCurrentUser();
        ImLoginHelper.login(user.getUserName(), userSig, user.getToken(), user.getMemberId(), AppContext.getContext());
    }

    private static SharedPreferences getAccountPrefs() {
        return AppContext.getSharedPreferences2("account_histories", Context.MODE_PRIVATE);
    }

    // 记录格式：用户名-时间戳，多条记录以分号分隔
    public static void addAccountHistory(String username) {
        // The name is the part before the last '-' (names may contain '-'). An existing entry
        // keeps its place with a fresh time; a new one is appended.
        SharedPreferences prefs = getAccountPrefs();
        // Example: stored "alice-100;bob-200" and adding "bob" gives "alice-100;bob-<now>", while
        // adding "carol" gives "alice-100;bob-200;carol-<now>".
        String histories = prefs.getString("account_histories", "");
        if (!TextUtils.isEmpty(histories)) {
            String[] histroyArr = histories.split(";");
            boolean found = false;
            histories = "";
            for (int i = 0; i < histroyArr.length; i++) {
                String history = histroyArr[i];
                String username_ = history.split("-(?=[^-]*$)")[0];
                if (TextUtils.equals(username_, username)) {
                    if (i == 0) {
                        // Positions are never skipped here, so the index decides whether a
                        // separator is needed.
                        histories += username + "-" + System.currentTimeMillis();
                    } else {
                        histories += ";" + username + "-" + System.currentTimeMillis();
                    }
                    found = true;
                } else {
                    if (i == 0) {
                        histories += history;
                    } else {
                        histories += ";" + history;
                    }
                }
            }
            if (!found) {
                histories += ";" + username + "-" + System.currentTimeMillis();
            }
        } else {
            histories = username + "-" + System.currentTimeMillis();
        }
        prefs.edit().putString("account_histories", histories).apply();
    }

    public static List<String> getAccountHistories() {
        String histories = getAccountPrefs().getString("account_histories", "");
        if (!TextUtils.isEmpty(histories)) {
            List<AccountHistoryEntry> entries = new ArrayList<>();
            String[] histroyArr = histories.split(";");
            for (String history : histroyArr) {
                String[] split = history.split("-(?=[^-]*$)");
                // Split at the last '-' only: "a-b-123" is the name "a-b" and the time 123.
                AccountHistoryEntry entry = new AccountHistoryEntry(split[0], Long.valueOf(split[1]));
                entries.add(entry);
            }
            // Sorting uses compareTo, which orders by descending time, so entries timed 100 and
            // 200 come out with 200 first.
            Collections.sort(entries);
            List<String> usernames = new ArrayList<>();
            for (AccountHistoryEntry entry : entries) {
                usernames.add(entry.name);
            }
            return usernames;
        } else {
            return new ArrayList<>();
        }
    }

    public static void removeAccountHistory(String username) {
        SharedPreferences prefs = getAccountPrefs();
        String histories = prefs.getString("account_histories", "");
        if (TextUtils.isEmpty(histories)) {
            return;
        }
        // Entries are split at the last '-' in the same way as in addAccountHistory, so only an
        // exact name match is dropped.
        String[] histroyArr = histories.split(";");
        histories = "";
        for (int i = 0; i < histroyArr.length; i++) {
            String history = histroyArr[i];
            String username_ = history.split("-(?=[^-]*$)")[0];
            if (TextUtils.equals(username_, username)) {
                continue;
            }
            // The separator depends on whether anything has been written yet rather than on the
            // index, so removing the first entry leaves no leading ';'; removing the only entry
            // stores "".
            if (histories.isEmpty()) {
                histories += history;
            } else {
                histories += ";" + history;
            }
        }
        prefs.edit().putString("account_histories", histories).apply();
    }

    /**
     * Pairs a login name with its last-use time, used only to sort the history.
     */
    private static class AccountHistoryEntry implements Comparable {

        private String name;
        private long timestamp;

        private AccountHistoryEntry(String name, long timestamp) {
            this.name = name;
            this.timestamp = timestamp;
        }

        @Override
        public int compareTo(Object obj) {
            AccountHistoryEntry entry = (AccountHistoryEntry) obj;
            return compareByTime(entry);
        }

        // 按时间倒序，最近使用的排在前面
        public int compareByTime(AccountHistoryEntry entry) {
            // The arguments are swapped, so a newer timestamp compares as smaller and sorts first.
            return Long.compare(entry.timestamp, this.timestamp);
        }
    }
}
