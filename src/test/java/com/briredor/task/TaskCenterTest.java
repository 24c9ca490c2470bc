/*
 * Tests the task center's two pages. On the hot page a task is accepted, and a task completed on
 * the server is refreshed and collected, with the coins checked in the header and the store. On
 * the coming-soon page rows show with neither an action nor a done mark. page() finds a page's
 * view by its fragment class.
 */
package com.briredor.task;

import static com.briredor.ListRows.row;
import static com.briredor.ListRows.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briredor.R;
import com.briredor.api.service.GameApi;
import com.briredor.ui.task.ComingSoonTaskFragment;
import com.briredor.ui.task.InProgressTaskFragment;
import com.briredor.ui.task.TaskCenterActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;

public class TaskCenterTest extends TaskTest {

    @Test
    public void hotTaskIsAcceptedAndItsRewardCollectedWhileComingSoonTasksOnlyShow() throws Exception {
        login("tester", "123456");
        TaskCenterActivity center = (TaskCenterActivity) openTaskCenter();
        // The user starts with 500 coins.
        assertEquals("我的金币：500", text(center, R.id.my_coins));

        View hotPage = page(center, InProgressTaskFragment.class);
        RecyclerView hot = hotPage.findViewById(R.id.task_list);
        waitUntil(() -> hot.getAdapter().getItemCount() == 2);
        assertEquals("下载《星辰传说》", rowText(hot, 0, R.id.title));
        assertEquals("进行中", rowText(hot, 0, R.id.task_action));
        assertEquals("预约《云海仙途》", rowText(hot, 1, R.id.title));

        // accept the second task
        click(row(hot, 1).findViewById(R.id.task_action));
        waitUntil(() -> "进行中".equals(rowText(hot, 1, R.id.task_action)));
        // Accepting stores task t2 as 0 on the server.
        assertEquals(0, server.store().user("tester").getAsJsonObject("tasks").get("t2").getAsInt());

        // the first task is done elsewhere (the game is downloaded); a pull on the list shows its reward
        GameApi.downloadGame("101").blockingFirst();
        ((SmartRefreshLayout) hotPage.findViewById(R.id.refresh_layout)).autoRefresh();
        waitUntil(() -> "领取奖励".equals(rowText(hot, 0, R.id.task_action)));
        // Waits out a 500 ms click throttle before tapping.
        Thread.sleep(600);
        click(row(hot, 0).findViewById(R.id.task_action));
        // 550 is 500 plus the task's 50-coin reward.
        waitUntil(() -> "我的金币：550".equals(text(center, R.id.my_coins)));
        assertEquals(550, server.store().user("tester").get("coin_total").getAsInt());
        assertEquals(View.VISIBLE, row(hot, 0).findViewById(R.id.done).getVisibility());
        assertNotEquals(View.VISIBLE, row(hot, 0).findViewById(R.id.task_action).getVisibility());

        // coming soon: listed with no action
        ((TabLayout) center.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Lets the fragment for the selected tab attach and show.
        idle();
        RecyclerView soon = page(center, ComingSoonTaskFragment.class).findViewById(R.id.task_list);
        // Both counts must be 1, so row 0 is laid out before it is read.
        waitUntil(() -> soon.getAdapter().getItemCount() == 1 && soon.getChildCount() == 1);
        assertEquals("跨服战报名", rowText(soon, 0, R.id.title));
        assertEquals(View.GONE, row(soon, 0).findViewById(R.id.task_action).getVisibility());
        assertEquals(View.GONE, row(soon, 0).findViewById(R.id.done).getVisibility());
    }

    private static View page(TaskCenterActivity center, Class<? extends Fragment> cls) {
        // Returns the view of the first fragment of the given class, throwing if none is attached.
        for (Fragment f : center.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }
}
