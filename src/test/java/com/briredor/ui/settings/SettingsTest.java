/*
 * Tests the settings screen: the cache size shown and cleared, the feedback and about entries, and
 * the push switch on the message settings screen. The switch is stored in PushManager and decides
 * whether delivered messages are kept.
 */
package com.briredor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.app.PushManager;
import com.briredor.ui.customservice.CustomServiceCenterActivity;
import com.briredor.widget.InfoButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import cn.jpush.android.api.PushDelivery;

public class SettingsTest extends AppTest {

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/a.jpg");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            // 1536 KiB is 1.5 MiB, which shows as "1.50MB", so the size is counted in units of
            // 1024 × 1024 bytes with two decimals.
            f.setLength(1536 * 1024);
        }
        Activity settings = start(SettingsActivity.class);
        InfoButton clear = settings.findViewById(R.id.clear_cache);
        // The size appears only once it has been computed, so the test waits for the info text to
        // be non-empty.
        waitUntil(() -> !clear.getInfo().isEmpty());
        assertEquals("1.50MB", clear.getInfo());

        click(clear);
        waitUntil(() -> "缓存已清除".equals(toast()));
        // After the clear, 0 bytes show as "0.00MB" and the cached file is gone.
        assertEquals("0.00MB", clear.getInfo());
        assertFalse(cached.exists());
    }

    @Test
    public void feedbackOpensCustomServiceAndAboutShowsTheVersion() throws Exception {
        Activity settings = start(SettingsActivity.class);
        click(settings.findViewById(R.id.feedback));
        assertTrue(startNext(settings) instanceof CustomServiceCenterActivity);

        click(settings.findViewById(R.id.about));
        Activity about = startNext(settings);
        // The about screen shows the version name "1.0" and the version code "1".
        assertEquals("1.0", text(about, R.id.version));
        assertEquals("1", text(about, R.id.version_code));
    }

    @Test
    public void thePushSwitchIsStoredAndStopsThePushes() throws Exception {
        Activity settings = start(SettingsActivity.class);
        click(settings.findViewById(R.id.message_settings));
        Activity messages = startNext(settings);
        CompoundButton push = messages.findViewById(R.id.receive_push_message_switch);
        // Receiving pushes is on by default.
        assertTrue(push.isChecked());

        click(push);
        // One click turns receiving off at once, checked without idling.
        assertFalse(PushManager.isPushReceiving());
        PushDelivery.deliverMessage(RuntimeEnvironment.getApplication(), "系统消息", "停用时", null);
        idle();
        // A message delivered while receiving is off is not stored.
        assertTrue(PushManager.getMessages().isEmpty());

        click(push);
        assertTrue(PushManager.isPushReceiving());
        PushDelivery.deliverMessage(RuntimeEnvironment.getApplication(), "系统消息", "开启后", null);
        idle();
        // Index 0 holds the message sent after the switch went back on, since the earlier one was
        // dropped.
        assertEquals("开启后", PushManager.getMessages().get(0).getMessage());
    }
}
