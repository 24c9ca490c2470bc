/*
 * Toggles the login screen between account and SMS modes, then logs in with the code the server
 * recorded. The account field exists only in account mode, so its presence shows which layout is
 * in use. After an SMS login, the mobile, not the user name, is first in the account history.
 */
package com.briredor.ui.user;

import static com.briredor.ui.user.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.app.UserManager;
import com.briredor.ui.user.login.LoginActivity;

import org.junit.Test;

public class SmsLoginTest extends AppTest {

    @Test
    public void switchesToSmsAndBackThenLogsInWithTheCodeTheServerSent() throws Exception {
        Activity login = start(LoginActivity.class);
        click(login.findViewById(R.id.use_mms_login));
        assertNull(login.findViewById(R.id.account));
        click(login.findViewById(R.id.use_account_login));
        assertNotNull(login.findViewById(R.id.account));
        click(login.findViewById(R.id.use_mms_login));

        type(login, R.id.mobile, "13800000001");
        click(login.findViewById(R.id.get_identifying_code));
        waitUntil(() -> server.store().smsCode("13800000001") != null && "验证码已发送".equals(toast()));
        // Once a code is sent, the send button stays disabled.
        assertEquals(false, login.findViewById(R.id.get_identifying_code).isEnabled());
        type(login, R.id.identifying_code, server.store().smsCode("13800000001"));
        click(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);

        // The mobile 13800000001 belongs to tester, so the login resolves to that user.
        assertEquals("tester", UserManager.getCurrentUser().getUserName());
        assertEquals("13800000001", UserManager.getAccountHistories().get(0));
    }
}
