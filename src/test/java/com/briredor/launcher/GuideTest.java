/*
 * Grants the storage and phone-state permissions, starts the launcher, and lets its delay pass. On
 * a first start this must open the three-page guide, whose last page has the experience button;
 * tapping it opens the main screen and finishes the guide. A second launcher start, with a shorter
 * wait, must go straight to the main screen.
 */
package com.briredor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.ui.launcher.LauncherActivity;
import com.briredor.ui.launcher.guide.GuideActivity;
import com.briredor.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class GuideTest extends AppTest {

    @Test
    public void guideHasThreePagesAndItsLastButtonOpensTheMainScreenSoTheNextStartSkipsTheGuide() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LauncherActivity splash = start(LauncherActivity.class);
        // The main looper is advanced 1.5 s so the launcher's delayed start of the next screen
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity guide = startNext(splash);
        assertTrue(guide instanceof GuideActivity);

        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The experience button does not exist while the first page is shown.
        assertNull(guide.findViewById(R.id.experience));
        // Pages are stepped one at a time, idling between them, to reach the last page at index 2.
        pager.setCurrentItem(1);
        idle();
        pager.setCurrentItem(2);
        idle();
        Button experience = guide.findViewById(R.id.experience);
        assertEquals("立即体验", experience.getText().toString());
        click(experience);
        assertTrue(startNext(guide) instanceof MainActivity);
        // The guide finishes itself after opening the main screen.
        assertTrue(guide.isFinishing());

        LauncherActivity nextStart = start(LauncherActivity.class);
        // Only 500 ms are allowed here, less than the first start's 1.5 s, and the main screen
        // must still be the next one started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(startNext(nextStart) instanceof MainActivity);
    }
}
