/*
 * Drives the launcher screen under Robolectric through its permission and start-up paths. It
 * covers refused storage, an interrupted request and the trip to the app's settings, then, with
 * permissions granted, the guide and the cached launch ad with its countdown. The helpers move the
 * main looper's virtual clock, pop started intents, answer the permission request and find the
 * permissions dialog. The single test depends on the order of its cases: the granted permissions,
 * the saved version code and the cached ads stay in place for every later start of the launcher.
 */
package com.briredor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.api.service.VersionApi;
import com.briredor.app.AdCache;
import com.briredor.app.AppContext;
import com.briredor.bean.NewVersion;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.launcher.LauncherActivity;
import com.briredor.ui.launcher.guide.GuideActivity;
import com.briredor.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class LauncherTest extends AppTest {

    /**
     * Runs the main looper's tasks that fall due within the given time, moving the virtual clock
     * so delays such as 1400 against 1500 ms can be checked exactly.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Consumes the latest started intent still pending; null means nothing was started since the
     * last call.
     */
    private static String nextStarted(LauncherActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The system's permission dialog: the user refuses storage and allows the phone state. */
    private static void refuseStorage(LauncherActivity splash) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Drops the intent for the system permission screen so later checks see only what the
        // launcher starts after the answer.
        shadowOf(splash).getNextStartedActivity();
        // The results run parallel to the requested permissions by index: only READ_PHONE_STATE is
        // granted, and every other entry, storage included, is denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = request.requestedPermissions[i].equals(Manifest.permission.READ_PHONE_STATE)
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets the launcher's handling of the answer run before the dialog is looked up.
        idle();
    }

    private static View permissionsDialog(LauncherActivity splash) {
        // The tag has to match the one the launcher shows its dialog under; if no fragment has
        // that tag, the next line throws.
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag("show_premissions_prompt_dialog");
        assertFalse(dialog.isCancelable());
        // The decor view holds the dialog's message and buttons, which callers look up by id.
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void splashAsksForStorageThenOpensTheGuideOrTheMainScreenShowingACachedAdWithItsCountdown() throws Exception {
        // storage refused: a dialog that cannot be cancelled, whose buttons exit or open the app's settings
        LauncherActivity splash = start(LauncherActivity.class);
        refuseStorage(splash);
        View dialog = permissionsDialog(splash);
        // The message ends with the missing permissions; storage alone is listed because phone
        // state was granted.
        assertTrue(text(dialog, R.id.message).endsWith("需要以下权限才能正常使用：存储权限"));
        click(dialog.findViewById(R.id.cancel)); // 退出
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(splash));

        // the request interrupted, so no results come back: storage is still missing
        splash = start(LauncherActivity.class);
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        // Empty arrays are what the platform passes when a request is interrupted, and the
        // launcher has to treat them as storage not granted.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        idle();
        assertTrue(text(permissionsDialog(splash), R.id.message).endsWith("存储权限"));

        splash = start(LauncherActivity.class);
        refuseStorage(splash);
        click(permissionsDialog(splash).findViewById(R.id.ok)); // 去设置
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // The settings intent opens this app's details page through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.briredor", settings.getDataString());
        assertTrue(splash.isFinishing());

        // granted, after an install or upgrade: the guide, after 1500 ms on the process's first splash
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        splash = start(LauncherActivity.class);
        // The 1400 and 100 ms steps bracket the 1500 ms delay: nothing is started at 1400 ms, and
        // the guide is started at 1500 ms.
        idleFor(1400);
        assertNull(nextStarted(splash));
        idleFor(100);
        assertEquals(GuideActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());

        // guide seen, an ad cached as the main screen caches it: 500 ms, then the ad counts down; a tap opens its target
        AppContext.saveVersionCode();
        // Fetches the version record from the test server and caches its ads as the main screen
        // does.
        NewVersion version = VersionApi.getNewVersion().blockingFirst().getData();
        AdCache.saveAds(version.getAdImageStatus(), version.getAdImages());
        splash = start(LauncherActivity.class);
        // 500 ms delay plus a 300 ms margin, after which the countdown reads 3; one second later
        // it reads 2.
        idleFor(500 + 300);
        assertEquals("跳过 3", text(splash, R.id.skip));
        idleFor(1000);
        assertEquals("跳过 2", text(splash, R.id.skip));
        click(splash.findViewById(R.id.ad_image));
        // The detail screen was started after the main screen, so it is consumed first, and the
        // main screen comes next.
        Intent target = shadowOf(splash).getNextStartedActivity(); // on top of the main screen
        assertEquals(GameDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("101", target.getStringExtra("game_id"));
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
