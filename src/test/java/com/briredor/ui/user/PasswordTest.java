/*
 * Covers two password flows through the UI. The reset flow goes from login to forgot-password and
 * reads the SMS code the server recorded for the mobile. It then submits a new password, hands the
 * started login intent to the already open login activity, and checks the filled account and the
 * new login. The change flow goes from the mine tab to profile to change-password. It then checks
 * logout, the stored password, the closed profile, the main screen reset to its first tab, and the
 * login that was opened.
 */
package com.briredor.ui.user;

import static com.briredor.ui.user.Forms.input;
import static com.briredor.ui.user.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.app.UserManager;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.user.login.LoginActivity;

import org.junit.Test;

public class PasswordTest extends AppTest {

    @Test
    public void forgottenPasswordIsResetByTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        Activity login = start(LoginActivity.class);
        click(login.findViewById(R.id.forget_password));
        Activity forget = startNext(login);

        type(forget, R.id.mobile, "13800000001");
        click(forget.findViewById(R.id.get_identifying_code));
        // Both conditions are needed: the code exists on the server once the request is handled,
        // and the toast shows the app has processed the reply.
        waitUntil(() -> server.store().smsCode("13800000001") != null && "验证码已发送".equals(toast()));
        type(forget, R.id.identifying_code, server.store().smsCode("13800000001"));
        type(forget, R.id.new_password, "newpass1");
        click(forget.findViewById(R.id.submit));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // on the next line.
        waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        new Instrumentation().callActivityOnNewIntent(login, next);   // LoginActivity is singleTask
        idle();
        // The reset screen passes the mobile back to login, which fills it into the account field.
        assertEquals("13800000001", input(login, R.id.account));

        type(login, R.id.password, "newpass1");
        click(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);
        // Logging in with the mobile resolves to the account named tester, which owns 13800000001.
        assertEquals("tester", UserManager.getCurrentUser().getUserName());
    }

    @Test
    public void changedPasswordLogsOutClosesTheProfileAndShowsLogin() throws Exception {
        login("tester", "123456");
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        tabs.getTabAt(4).select();
        idle();
        click(main.findViewById(R.id.user_info));
        Activity profile = startNext(main);
        click(profile.findViewById(R.id.change_password));
        Activity change = startNext(profile);

        type(change, R.id.old_password, "123456");
        type(change, R.id.new_password, "654321");
        type(change, R.id.confirm_password, "654321");
        click(change.findViewById(R.id.submit));
        // The change screen finishing marks the request as handled, and the assertions below
        // expect every other effect to have happened by then.
        waitUntil(change::isFinishing);

        assertFalse(UserManager.isLoggedIn());
        assertEquals("654321", server.store().user("tester").get("password").getAsString());
        assertTrue(profile.isFinishing());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("请登录", text(main, R.id.username));
        // Login is started from the change screen, not from profile or main.
        Activity login = startNext(change);
        assertTrue(login instanceof LoginActivity);

        type(login, R.id.account, "tester");
        type(login, R.id.password, "654321");
        click(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);
        assertEquals("用户名：tester", text(main, R.id.username));   // the mine tab heard of the login
    }
}
