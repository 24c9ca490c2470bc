/*
 * Keeps recent search keywords in the "search" preferences as a single comma-joined string, newest
 * first. addHistory reads the current list, moves or inserts the keyword at the front, and writes
 * the whole list back through saveHistories. Clearing wipes the entire preference file.
 */
package com.briredor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistory {

    private static SharedPreferences getPrefs() {
        return AppContext.getSharedPreferences2("search", Context.MODE_PRIVATE);
    }

    public static List<String> getHistories() {
        String historiesStr = getPrefs().getString("histories", "");
        if (!TextUtils.isEmpty(historiesStr)) {
            // An empty stored string gives an empty list; the split result is copied into an
            // ArrayList so callers can add and remove items.
            String[] histories = historiesStr.split(",");
            return new ArrayList<>(Arrays.asList(histories));
        } else {
            return new ArrayList<>();
        }
    }

    public static void saveHistories(List<String> histories) {
        // Commas go only between items, so ["b", "a"] is stored as "b,a" with no trailing
        // separator.
        StringBuilder historiesBuilder = new StringBuilder("");
        int size = histories.size();
        for (int i = 0; i < size; i++) {
            String history = histories.get(i);
            historiesBuilder.append(history);
            if (i < size - 1) {
                historiesBuilder.append(",");
            }
        }
        getPrefs().edit().putString("histories", historiesBuilder.toString()).apply();
    }

    public static void addHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        List<String> histories = getHistories();
        // Only the first match is removed, then the keyword goes to index 0, so with "a,b,c"
        // adding "b" gives "b,a,c".
        for (int i = 0; i < histories.size(); i++) {
            if (TextUtils.equals(histories.get(i), keyword)) {
                histories.remove(i);
                break;
            }
        }
        histories.add(0, keyword);
        saveHistories(histories);
    }

    public static void clearHistories() {
        SharedPreferences prefs = getPrefs();
        // clear removes every key in this file, which is the same as an empty history.
        prefs.edit().clear().apply();
    }
}
