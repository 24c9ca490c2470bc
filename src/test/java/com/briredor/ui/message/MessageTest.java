/*
 * Checks push messages from delivery to the screens they open. Pushes land in the inbox list
 * newest first, and each row opens the screen its extras' type selects. Clearing empties both the
 * stored messages and the list. A tapped notification brings up the launcher and then, after a
 * login if needed, the screen of its type. push delivers one notification and idles;
 * tapNotification fires the content intent of the notification with a given title and expects the
 * launcher to be started.
 */
package com.briredor.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.app.PushManager;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.launcher.LauncherActivity;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.message.detail.MessageDetailActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailActivity;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.ui.user.wallet.bill.BillActivity;
import com.briredor.ui.web.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.jpush.android.api.PushDelivery;

public class MessageTest extends AppTest {

    @Test
    public void pushMessagesReachTheInboxOpenByTypeAndAreCleared() throws Exception {
        // A user must be logged in here, since the mine tab opened below needs one.
        login("tester", "123456");
        push("交易提醒", "有人出价", "{\"type\":3,\"trade_id\":\"2006\"}");
        push("账单", "充值成功", "{\"type\":5}");
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).select();
        idle();
        // The my_message entry of the mine tab asks the main screen to start the inbox, and
        // startNext starts it.
        click(main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.my_message));
        Activity inbox = startNext(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // autoRefresh starts 400 ms after the first resume
        RecyclerView list = inbox.findViewById(R.id.message_list);
        // Only the two pushes sent before the inbox opened are listed.
        assertEquals(2, list.getAdapter().getItemCount());

        push("新游上线", "星辰传说开服", "{\"type\":9,\"game_id\":\"101\"}");      // arrives while the inbox is open
        push("活动", "签到送乐币", "{\"type\":1,\"url\":\"" + server.baseUrl() + "member/rotate\"}");
        push("系统通知", "欢迎来到游戏盒子", "{\"type\":1}");
        // The three pushes that arrive while it is open join the list without a refresh: 2 + 3 =
        // 5.
        assertEquals(5, list.getAdapter().getItemCount());
        // Newest first, so row 0 holds the last push.
        assertEquals("欢迎来到游戏盒子", ((TextView) row(list, 0).findViewById(R.id.message)).getText().toString());

        // Expected screens in list order: type 1 with no url gives message detail, type 1 with a
        // url gives web, type 9 gives game detail, type 5 gives bill, and type 3 gives trade
        // detail.
        Class<?>[] opens = {MessageDetailActivity.class, WebActivity.class, GameDetailActivity.class, BillActivity.class, TrumpetDetailActivity.class};
        for (int i = 0; i < opens.length; i++) {
            // A real-time pause between taps on successive rows.
            Thread.sleep(600);
            click(row(list, i).findViewById(R.id.item));
            Intent next = shadowOf(inbox).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            if (i == 0) {
                // Only the first row's intent is started, to check that the detail screen shows
                // the push's title and text.
                Activity detail = start(MessageDetailActivity.class, next);
                assertEquals("系统通知", text(detail, R.id.title));
                assertEquals("欢迎来到游戏盒子", text(detail, R.id.message));
            }
        }

        ((Toolbar) inbox.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.clear_message, 0);
        idle();
        // The clear_message menu item empties the stored messages.
        assertTrue(PushManager.getMessages().isEmpty());
        // After clearing, position 0 is the empty view, whose first child holds the empty-list
        // text.
        assertEquals("暂无消息", ((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText().toString());   // the empty view
    }

    @Test
    public void aTappedNotificationOpensItsScreenAfterALoginWhenLoggedOut() throws Exception {
        MainActivity main = start(MainActivity.class);
        push("账单", "充值成功", "{\"type\":5}");
        // With nobody logged in, the tap leads the main screen to start the login screen.
        tapNotification("账单");
        Activity login = startNext(main);
        assertTrue(login instanceof LoginActivity);
        ((TextInputLayout) login.findViewById(R.id.account)).getEditText().setText("tester");
        ((TextInputLayout) login.findViewById(R.id.password)).getEditText().setText("123456");
        click(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);
        // After the login finishes, the main screen is asked to start the bill screen of the type
        // 5 push.
        assertEquals(BillActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        push("交易提醒", "有人出价", "{\"type\":3,\"trade_id\":\"2006\"}");
        // Now logged in, a type 3 tap goes straight to the trade detail and passes the push's
        // trade_id.
        tapNotification("交易提醒");
        Intent trade = shadowOf(main).getNextStartedActivity();
        assertEquals(TrumpetDetailActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals("2006", trade.getStringExtra("trade_id"));
    }

    /** The user taps the notification with the title: the app's task is brought up (its launch intent), and the app goes on. */
    private static void tapNotification(String title) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification whose title matches has its content intent sent, so two pushes with
        // the same title would both fire.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) n.contentIntent.send();
        }
        idle();
        // The launch is recorded on the application, not on an activity, so it is read from the
        // application's shadow.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
    }

    private static void push(String title, String text, String extras) {
        PushDelivery.deliverNotification(RuntimeEnvironment.getApplication(), title, text, extras);
        // Idling lets the delivered push reach the app before the next step.
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // A view holder exists only for laid-out positions, so the list scrolls to the position
        // and idles first.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
