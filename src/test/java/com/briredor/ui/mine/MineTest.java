/*
 * Tests the mine tab of the main screen. With a user logged in, each entry and both toolbar items
 * open their screens. Logged out, selecting the tab opens login and leaves the first tab selected.
 * A user with no mobile binds one through the tab's dialog. mineTab starts the main screen on tab
 * 4 and checks the tab is shown; mine returns the view of the fragment tagged "mine"; next reads
 * the class of the main screen's next started intent.
 */
package com.briredor.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.app.UserManager;
import com.briredor.ui.customservice.CustomServiceCenterActivity;
import com.briredor.ui.gift.MyGiftsActivity;
import com.briredor.ui.invite.InviteActivity;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.message.MyMessageActivity;
import com.briredor.ui.settings.SettingsActivity;
import com.briredor.ui.task.TaskCenterActivity;
import com.briredor.ui.user.experience.MyExperienceActivity;
import com.briredor.ui.user.info.UserInfoActivity;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.ui.user.wallet.WalletActivity;
import com.briredor.ui.user.wallet.recharge.RechargeActivity;
import com.briredor.ui.web.WebActivity;

import org.junit.Test;

public class MineTest extends AppTest {

    /**
     * ENTRIES pairs index by index with the screens array in eachEntryOpensItsScreen, so both must
     * keep the same length and order.
     */
    private static final int[] ENTRIES = {R.id.user_info, R.id.sign, R.id.my_wallet, R.id.immediate_recharge,
            R.id.task_center, R.id.my_experience, R.id.my_message, R.id.my_gifts, R.id.customer_service_center};

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        login("tester", "123456");
        MainActivity main = mineTab();
        // The sign entry opens the web screen; every other entry opens a screen of its own.
        Class<?>[] screens = {UserInfoActivity.class, WebActivity.class, WalletActivity.class, RechargeActivity.class,
                TaskCenterActivity.class, MyExperienceActivity.class, MyMessageActivity.class, MyGiftsActivity.class,
                CustomServiceCenterActivity.class};
        for (int i = 0; i < ENTRIES.length; i++) {
            click(mine(main).findViewById(ENTRIES[i]));
            // next pops each click's intent, so an intent left over from one entry cannot match
            // the next.
            assertEquals(screens[i].getName(), next(main));
        }
        Toolbar toolbar = mine(main).findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.invite, 0);
        idle();
        assertEquals(InviteActivity.class.getName(), next(main));
        // A real-time pause before the second toolbar item.
        Thread.sleep(600);
        toolbar.getMenu().performIdentifierAction(R.id.settings, 0);
        idle();
        assertEquals(SettingsActivity.class.getName(), next(main));
    }

    @Test
    public void loggedOutTheTabAsksForLoginFirst() throws Exception {
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        tabs.getTabAt(4).select();
        idle();

        // Selecting tab 4 while logged out asks for the login screen instead.
        assertEquals(LoginActivity.class.getName(), next(main));
        // The selection goes back to tab 0, and no fragment tagged "mine" is added.
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("mine"));
    }

    @Test
    public void withNoMobileTheTabOffersToBindOne() throws Exception {
        login("player3", "654321");
        MainActivity main = mineTab();
        TextView mobile = mine(main).findViewById(R.id.mobile);
        // player3 has no mobile, so the field offers binding instead of showing a number.
        assertEquals("点击绑定手机", mobile.getText().toString());

        click(mobile);
        // The bind dialog is held in the mine fragment's child manager under "bind_mobile_dialog".
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mine")
                .getChildFragmentManager().findFragmentByTag("bind_mobile_dialog");
        Dialog dialog = f.getDialog();
        ((EditText) dialog.findViewById(R.id.mobile)).setText("13900000003");
        click(dialog.findViewById(R.id.get_identifying_code));
        // Waits for both the server's stored SMS code and the toast confirming that the code was
        // sent.
        waitUntil(() -> server.store().smsCode("13900000003") != null && "验证码已发送".equals(toast()));
        ((EditText) dialog.findViewById(R.id.identifying_code)).setText(server.store().smsCode("13900000003"));
        click(dialog.findViewById(R.id.bind));
        // Once binding succeeds, the field shows the bound number after its label.
        waitUntil(() -> "手机：13900000003".equals(mobile.getText().toString()));

        assertEquals("13900000003", server.store().user("player3").get("user_mobile").getAsString());
        assertEquals(1, UserManager.getCurrentUser().getBindMobileState());
        // The dialog is dismissed after a successful bind.
        assertFalse(dialog.isShowing());
    }

    private MainActivity mineTab() {
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).select();
        idle();
        assertTrue(mine(main).isShown());
        return main;
    }

    private static View mine(Activity main) {
        Fragment mine = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("mine");
        return mine.getView();
    }

    private static String next(Activity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // null means the main screen was asked to start nothing.
        return next == null ? null : next.getComponent().getClassName();
    }
}
