/*
 * Registers two accounts through the register screen, first by mobile with an SMS code and then by
 * username. After each one it checks that the app reopened login with the new account filled in.
 * The login activity stays open throughout; loginOpenedBy takes the intent each register screen
 * starts and delivers it to that login through onNewIntent. clickIn clicks a view and returns its
 * activity, so a click and startNext fit in one expression. The test ends by logging in with the
 * username account.
 */
package com.briredor.ui.user;

import static com.briredor.ui.user.Forms.input;
import static com.briredor.ui.user.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.WebView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.app.UserManager;
import com.briredor.ui.user.login.LoginActivity;

import org.junit.Test;

public class RegisterTest extends AppTest {

    @Test
    public void registersByMobileThenByUsernameAndLogsInWithTheAccountFilled() throws Exception {
        Activity login = start(LoginActivity.class);
        Activity register = startNext(clickIn(login, R.id.register_now));
        Activity agreement = startNext(clickIn(register, R.id.user_agreement));
        // The agreement link opens a WebView on a page bundled in the app's assets.
        assertEquals("file:///android_asset/html/user_agreement.html", shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());

        type(register, R.id.mobile, "13900000009");
        click(register.findViewById(R.id.get_identifying_code));
        // The wait needs both the code stored on the server and the toast showing the app handled
        // the reply.
        waitUntil(() -> server.store().smsCode("13900000009") != null && "验证码已发送".equals(toast()));
        type(register, R.id.identifying_code, server.store().smsCode("13900000009"));
        type(register, R.id.password, "abc123");
        type(register, R.id.cofirm_password, "abc123");
        loginOpenedBy(clickIn(register, R.id.register), login);
        assertEquals("注册成功", toast());
        assertEquals("13900000009", input(login, R.id.account));
        // An account registered by mobile is stored on the server under the mobile as its user
        // name.
        assertEquals("abc123", server.store().user("13900000009").get("password").getAsString());

        register = startNext(clickIn(login, R.id.register_now));
        // Switches the fresh register screen to username mode, which needs no SMS code.
        click(register.findViewById(R.id.username_register));
        type(register, R.id.username, "newplayer");
        type(register, R.id.password, "abc123");
        type(register, R.id.cofirm_password, "abc123");
        loginOpenedBy(clickIn(register, R.id.register), login);
        assertEquals("newplayer", input(login, R.id.account));

        type(login, R.id.password, "abc123");
        click(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);
        assertEquals("newplayer", UserManager.getCurrentUser().getUserName());
    }

    /**
     * Once the server's reply has been handled, the activity opens login: LoginActivity is singleTask, so the
     * system hands the intent to the one already running (onNewIntent).
     */
    private static void loginOpenedBy(Activity activity, Activity login) throws Exception {
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity on the next
        // line.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        new Instrumentation().callActivityOnNewIntent(login, next);
        idle();
    }

    private static Activity clickIn(Activity activity, int id) {
        click(activity.findViewById(id));
        return activity;
    }
}
