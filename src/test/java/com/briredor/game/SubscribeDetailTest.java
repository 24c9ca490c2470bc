/*
 * Drives the subscribe detail screen the way the home tab's new-game list launches it: a bare host
 * activity with an added fragment is the launcher's source, and the next started activity is taken
 * as the detail. The test checks the summary's server and gift lists. It checks that subscribing
 * while logged out opens the login screen. After a login, subscribing must disable the button and
 * raise the count both on screen and in the server store. Receiving the summary's gift must show
 * the code the store recorded for the user.
 */
package com.briredor.game;

import static com.briredor.game.Screens.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.api.service.HomeApi;
import com.briredor.bean.GameInfo;
import com.briredor.ui.subscribe.detail.SubscribeDetailActivitry;
import com.briredor.ui.subscribe.detail.SubscribeDetailLauncher;
import com.briredor.ui.user.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@Config(qualifiers = "h1600dp")
public class SubscribeDetailTest extends AppTest {

    @Test
    public void subscribeDetailShowsTheNewGameWithItsSummaryAndSubscribes() throws Exception {
        // the home tab's new-game list hands its row to the subscribe detail
        GameInfo newGame = HomeApi.getNewGames().blockingFirst().getData().get(0);
        // The launcher is built from a fragment, so a plain FragmentActivity hosts an otherwise
        // empty one; commitNow attaches it synchronously before the launcher uses it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment list = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(list, "list").commitNow();
        new SubscribeDetailLauncher.Builder(list).setGameInfo(newGame).build().start();
        // The activity started from the host must be the subscribe detail; any other type fails
        // the cast.
        SubscribeDetailActivitry detail = (SubscribeDetailActivitry) startNext(host);

        assertEquals("云海仙途", text(detail, R.id.name));
        assertEquals("320人已预约", text(detail, R.id.subscribe_count));
        RecyclerView tables = detail.findViewById(R.id.open_table_info_lilst);
        RecyclerView gifts = detail.findViewById(R.id.game_big_gift_lilst);
        // Both lists fill asynchronously, so the test waits until each shows its single row before
        // reading columns.
        waitUntil(() -> tables.getChildCount() == 1 && gifts.getChildCount() == 1);
        assertEquals(Arrays.asList("S1 首服"), column(tables, R.id.server_name));
        assertEquals(Arrays.asList("预约礼包"), column(gifts, R.id.gift_name));

        // logged out, subscribing asks for a login first
        Button subscribe = detail.findViewById(R.id.subscribe);
        click(subscribe);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        login("tester", "123456");
        Thread.sleep(600);
        click(subscribe);
        // The button text changes asynchronously after the click, so the test polls for it instead
        // of asserting right away.
        waitUntil(() -> "已预约".contentEquals(subscribe.getText()));
        assertFalse(subscribe.isEnabled());
        assertEquals("321人已预约", text(detail, R.id.subscribe_count));
        // The stored appointment count for game 106 must match the on-screen 321, so the
        // subscription is checked in the store and not only on screen.
        assertEquals(321, server.store().game("106").get("appointment_number").getAsInt());

        // the summary's gift is received as in the game detail
        click(gifts.getChildAt(0).findViewById(R.id.get_gift));
        // The gift dialog is added through the summary fragment's child fragment manager, so it is
        // looked up there by tag, not in the activity's manager.
        Fragment summary = detail.getSupportFragmentManager().findFragmentById(R.id.summary_content);
        waitUntil(() -> summary.getChildFragmentManager().findFragmentByTag("get_gift_success_dialog") != null);
        DialogFragment dialog = (DialogFragment) summary.getChildFragmentManager().findFragmentByTag("get_gift_success_dialog");
        // The dialog's code must equal the code the store recorded for gift 504 under this user.
        assertEquals(server.store().user("tester").getAsJsonObject("gifts").get("504").getAsString(),
                ((TextView) dialog.getDialog().findViewById(R.id.gift_number)).getText().toString());
    }
}
