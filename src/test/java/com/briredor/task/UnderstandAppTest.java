/*
 * Drives the novice-task flow from start to finish: it logs in, reaches the task center through
 * the main screen, opens the novice list, taps its sixth row and checks the understand-app page
 * that the tap starts. Before the tap, a priority -1 subscriber is registered on the default
 * EventBus. It records that row's status when the UnderstandAppEvent is delivered. The test then
 * checks that status and the server store's task counter, and waits for the row's action text to
 * change.
 */
package com.briredor.task;

import static com.briredor.ListRows.autoRefreshDelay;
import static com.briredor.ListRows.row;
import static com.briredor.ListRows.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.briredor.R;
import com.briredor.bean.Task;
import com.briredor.event.UnderstandAppEvent;
import com.briredor.ui.task.understand.UnderstandAppActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class UnderstandAppTest extends TaskTest {

    @Test
    public void understandPageLoadsItsAssetAndReportsTheNoviceTaskDone() throws Exception {
        login("tester", "123456");
        Activity center = openTaskCenter();
        click(center.findViewById(R.id.novice_task));
        Activity novice = startNext(center);
        RecyclerView list = novice.findViewById(R.id.task_list);
        autoRefreshDelay();
        // Index 5, used below, is the sixth and last of the six rows this line waits for.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("首次了解APP", rowText(list, 5, R.id.title));
        assertEquals("进行中", rowText(list, 5, R.id.task_action));

        RowAtEvent afterNovice = new RowAtEvent((BaseQuickAdapter<?, ?>) list.getAdapter());
        EventBus.getDefault().register(afterNovice);
        click(row(list, 5));
        UnderstandAppActivity page = (UnderstandAppActivity) startNext(novice);
        assertEquals("了解APP", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/understand_app.html", url);
        try (InputStream asset = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            assertTrue(new Scanner(asset, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("了解APP"));
        }

        // the row is marked done at once, then the reloaded list shows the reward ready to collect
        waitUntil(() -> afterNovice.status != null);
        assertEquals(100, (int) afterNovice.status);
        assertEquals(1, server.store().user("tester").getAsJsonObject("tasks").get("n6").getAsInt());
        waitUntil(() -> "领取奖励".equals(rowText(list, 5, R.id.task_action)));
    }

    /** The status of the understand-app row right after the novice list has handled the event. */
    public static class RowAtEvent {
        private final BaseQuickAdapter<?, ?> adapter;
        Integer status;

        RowAtEvent(BaseQuickAdapter<?, ?> adapter) {
            this.adapter = adapter;
        }

        /**
         * Priority -1 places this handler after main-thread subscribers of the default priority 0.
         * It therefore reads the row after they have handled the event.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
        public void onUnderstandAppEvent(UnderstandAppEvent event) {
            status = ((Task) adapter.getItem(5)).getTaskStatus();
        }
    }
}
