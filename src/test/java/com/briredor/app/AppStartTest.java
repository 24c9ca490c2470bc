/*
 * Checks what the Application does at start-up and when a push message arrives. The first test
 * finds the database session open and push receiving on, saves a user, clears the in-memory copy,
 * reruns onCreate, and expects that user restored. The second test delivers a message through the
 * push client, then expects exactly one inbox entry, with its text and with the trade id taken
 * from the JSON extras.
 */
package com.briredor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briredor.AppTest;
import com.briredor.db.entity.Message;
import com.briredor.db.entity.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import cn.jpush.android.api.PushDelivery;

public class AppStartTest extends AppTest {

    @Test
    public void applicationStartOpensTheDatabaseAndRestoresTheSavedUserOnTheNextStart() throws Exception {
        assertNotNull("AppContext.init ran in the main process", DbManager.getDaoSession());
        assertTrue(PushManager.isPushReceiving());
        UserManager.setCurrentUser(new UserInfo("12", "saved", null, "13800000012", "token-12"));

        // the process ends; the next start runs the Application again
        Field current = UserManager.class.getDeclaredField("currentUser");
        // The private static field is reached by reflection, so clearing it leaves only what
        // setCurrentUser stored to bring the user back.
        current.setAccessible(true);
        current.set(null, null);
        // Running onCreate again on the same Application object stands for the next process start.
        RuntimeEnvironment.getApplication().onCreate();

        assertTrue(UserManager.isLoggedIn());
        assertEquals("token-12", UserManager.getToken2());
    }

    @Test
    public void pushMessageHandedToThePushClientEndsUpInTheInbox() throws Exception {
        PushDelivery.deliverMessage(RuntimeEnvironment.getApplication(), "新消息", "有人给您的账号出价",
                "{\"type\":3,\"trade_id\":\"42\"}");
        // Lets the handling posted by the delivery run before the inbox is read.
        idle();

        List<Message> inbox = PushManager.getMessages();
        assertEquals(1, inbox.size());
        assertEquals("有人给您的账号出价", inbox.get(0).getMessage());
        assertEquals("42", inbox.get(0).getTradeId());
    }
}
