/*
 * Tests the novice task list. The phone-binding row offers its reward, and collecting it raises
 * the coins in the screen and in the server store. Rows 0, 4 and 5 each start the screen that
 * completes their task.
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
import com.briredor.ui.game.lobby.GameLobbyActivity;
import com.briredor.ui.task.novice.NoviceTaskActivity;
import com.briredor.ui.task.understand.UnderstandAppActivity;
import com.briredor.ui.user.info.UserInfoActivity;

import org.junit.Test;

public class NoviceTaskTest extends TaskTest {

    @Test
    public void rowsOpenTheScreensThatCompleteThemAndAFinishedOneIsCollected() throws Exception {
        login("tester", "123456");
        Activity center = openTaskCenter();
        click(center.findViewById(R.id.novice_task));
        NoviceTaskActivity novice = (NoviceTaskActivity) startNext(center);
        RecyclerView list = novice.findViewById(R.id.task_list);
        autoRefreshDelay();
        waitUntil(() -> list.getAdapter().getItemCount() == 6);

        assertEquals("首次成功绑定手机", rowText(list, 2, R.id.title));
        assertEquals("领取奖励", rowText(list, 2, R.id.task_action));
        click(row(list, 2).findViewById(R.id.task_action));
        // Waits for 530 coins, 500 plus the 30 for binding the phone, with row 2 showing done.
        waitUntil(() -> "530".equals(text(novice, R.id.my_coins)) && row(list, 2).findViewById(R.id.done).getVisibility() == View.VISIBLE);
        assertEquals(530, server.store().user("tester").get("coin_total").getAsInt());
        // The server stores task n3 as 100 once collected.
        assertEquals(100, server.store().user("tester").getAsJsonObject("tasks").get("n3").getAsInt());

        // Expected screens indexed by row; null marks the rows that are not tapped.
        Class<?>[] opens = {UserInfoActivity.class, null, null, null, GameLobbyActivity.class, UnderstandAppActivity.class};
        for (int i : new int[]{0, 4, 5}) {
            // Keeps the taps more than 500 ms apart, past a click throttle.
            Thread.sleep(600);
            click(row(list, i));
            assertEquals(opens[i], startNext(novice).getClass());
        }
    }
}
