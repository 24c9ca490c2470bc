/*
 * Tests collecting a daily task's reward. A share recorded on the server before the screen opens
 * makes the share row offer its reward. Collecting it is checked in the screen's coin total, in
 * the row's done mark and in the server's stored coins and task entry.
 */
package com.briredor.task;

import static com.briredor.ListRows.autoRefreshDelay;
import static com.briredor.ListRows.row;
import static com.briredor.ListRows.rowText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briredor.R;
import com.briredor.api.service.GameApi;
import com.briredor.ui.task.everyday.EverydayTaskActivity;
import com.google.gson.JsonObject;

import org.junit.Test;


public class EverydayTaskTest extends TaskTest {

    @Test
    public void finishedDailyTaskRewardIsCollected() throws Exception {
        login("tester", "123456");
        // Records today's share on the server before the task list is loaded.
        GameApi.getDayShare().blockingFirst(); // a game was shared today
        Activity center = openTaskCenter();
        click(center.findViewById(R.id.everyday_task));
        EverydayTaskActivity daily = (EverydayTaskActivity) startNext(center);
        assertEquals("500", text(daily, R.id.my_coins));

        RecyclerView list = daily.findViewById(R.id.task_list);
        autoRefreshDelay();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("分享", rowText(list, 0, R.id.title));
        assertEquals("领取奖励", rowText(list, 0, R.id.task_action));
        assertEquals("进行中", rowText(list, 1, R.id.task_action));

        click(row(list, 0).findViewById(R.id.task_action));
        // Waits for 510 coins (500 plus 10), the done mark showing and the action hidden, since
        // the update arrives asynchronously.
        waitUntil(() -> "510".equals(text(daily, R.id.my_coins)) && row(list, 0).findViewById(R.id.done).getVisibility() == View.VISIBLE
                && row(list, 0).findViewById(R.id.task_action).getVisibility() != View.VISIBLE);
        JsonObject tester = server.store().user("tester");
        assertEquals(510, tester.get("coin_total").getAsInt());
        String shareToday = null;
        // Today's share task is stored under a key starting with "d1@"; the last matching key
        // wins, and its stored value is 100 after collection.
        for (String key : tester.getAsJsonObject("tasks").keySet()) if (key.startsWith("d1@")) shareToday = key;
        assertEquals(100, tester.getAsJsonObject("tasks").get(shareToday).getAsInt());
    }
}
