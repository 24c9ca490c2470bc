package com.briredor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.briredor.stubs.server.StubServer;
import com.briredor.ui.launcher.LauncherActivity;
import com.briredor.ui.launcher.guide.GuideActivity;
import com.briredor.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (README, "Start the app"): starts the app as Android would, with Robolectric as its host,
 * against the server stand-in on this machine, and writes a PNG of each screen it reaches to target/.
 * It plays the host's part (the manifest's launcher, the activities the app starts next, the main looper's
 * timers) and, only where the app waits for the user, the user's part (lines marked "[user]").
 * Not named *Test, so a plain `mvn test` leaves it out:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final List<ActivityController<?>> running = new ArrayList<>();
    private String run;
    private int shots;
    private Activity onScreen;

    @Test
    public void startTheApp() throws Exception {
        StubServer server = StubServer.start();
        try {
            AppTest.installContentProviders();
            System.out.println("[host] server stand-in at " + server.baseUrl());
            startFromLauncher("first", "first start after install");
            closeApp();
            startFromLauncher("second", "second start");
            closeApp();
        } finally {
            server.stop();
        }
    }

    /** Starts the manifest's LAUNCHER activity, then each activity the app starts next, until the main screen. */
    private void startFromLauncher(String run, String title) throws Exception {
        this.run = run;
        System.out.println("== " + title);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show(intent);
        while (!(screen instanceof MainActivity)) {
            if (screen instanceof GuideActivity) {
                pageThroughGuide(screen);
            }
            long waited = runUntilNextActivity(screen);
            if (!(screen instanceof GuideActivity)) {
                screenshot(screen, "");
            }
            Intent next = nextStarted(screen);
            System.out.println("[app]  " + screen.getClass().getSimpleName() + " starts "
                    + next.getComponent().getShortClassName() + " after " + waited + " ms");
            screen = show(next);
        }
        onMainScreen(screen);
    }

    /** Starts an activity as the system does (created, started, resumed, visible); a finished one goes away. */
    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        for (ActivityController<?> controller : new ArrayList<>(running)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                running.remove(controller);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        running.add(controller);
        onScreen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[host] screen " + cls.getName());
        return controller.get();
    }

    /**
     * Runs the main looper in 100 ms steps (the app's own timers fire, the stand-in's replies are handled)
     * until the activity starts another one; answers the system's permission request as a user who allows.
     */
    private long runUntilNextActivity(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest answered = null;
        boolean adShown = false;
        for (long ms = 0; ms <= 15_000; ms += 100) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                grantAsUser(activity, request);
            }
            if (hasNextStarted(activity)) {
                return ms;
            }
            if (activity instanceof LauncherActivity && !adShown
                    && activity.findViewById(R.id.skip).getVisibility() == View.VISIBLE) {
                adShown = true;
                System.out.println("[app]  " + activity.getClass().getSimpleName() + " shows the cached ad and its skip button \""
                        + ((TextView) activity.findViewById(R.id.skip)).getText() + "\" after " + ms + " ms");
            }
            step(100);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started no activity within 15 s");
    }

    /** The system's permission dialog: the activity pauses, the user allows, the result comes back, it resumes. */
    private void grantAsUser(Activity activity, ShadowActivity.PermissionsRequest request) {
        ActivityController<?> controller = controllerOf(activity);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog, drawn by the host
        controller.pause();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("[user] allows " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The guide waits for the user: page through it and tap the last page's button. */
    private void pageThroughGuide(Activity guide) throws Exception {
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            if (page > 0) {
                System.out.println("[user] swipes to guide page " + (page + 1));
                pager.setCurrentItem(page);
                step(500);
            }
            screenshot(guide, "-page" + (page + 1));
        }
        System.out.println("[user] taps \"" + ((TextView) guide.findViewById(R.id.experience)).getText() + "\"");
        guide.findViewById(R.id.experience).performClick();
        step(100);
    }

    /** The main screen loads from the stand-in; its 3 s timer checks for a new version, which the user may decline. */
    private void onMainScreen(Activity main) throws Exception {
        for (int ms = 0; ms < 4000; ms += 100) {
            step(100);
            DialogFragment prompt = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                    .findFragmentByTag("first_rapid_register_prompt_dialog");
            if (prompt != null && prompt.getDialog() != null && prompt.getDialog().isShowing()) {
                screenshot(main, "-first-install-prompt");
                View no = prompt.getDialog().findViewById(R.id.cancel);
                System.out.println("[user] answers the first-install prompt: taps \"" + ((TextView) no).getText() + "\"");
                no.performClick();
            }
        }
        DialogFragment update = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("update_app_dialog");
        if (update != null && update.getDialog() != null && update.getDialog().isShowing()) {
            screenshot(main, "-update");
            System.out.println("[user] closes the optional update dialog (back)");
            update.getDialog().onBackPressed();
            step(300);
        }
        screenshot(main, "");
        System.out.println("[host] the main screen is up (" + main.getClass().getName() + ")");
    }

    private void closeApp() {
        System.out.println("[user] leaves the app");
        for (ActivityController<?> controller : running) {
            controller.pause().stop().destroy();
        }
        running.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper for the given virtual time, giving the stand-in's replies real time to arrive, and
     * draws a frame of the screen as the display would (animated drawables such as cross-fades run on frames).
     */
    private void step(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        if (onScreen != null && !onScreen.isDestroyed()) {
            draw(onScreen);
        }
    }

    private static boolean hasNextStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : running) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not running: " + activity);
    }

    /** Writes the activity's window, and the dialogs it shows on top of it, to target/start-*.png. */
    private void screenshot(Activity activity, String suffix) throws Exception {
        Bitmap bitmap = draw(activity);
        File out = new File("target", String.format("start-%s-%02d-%s%s.png", run, ++shots,
                activity.getClass().getSimpleName(), suffix));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[host] " + activity.getClass().getName() + suffix + " -> " + out.getPath());
    }

    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                View window = dialog.getWindow().getDecorView();
                canvas.drawARGB(0x99, 0, 0, 0);
                canvas.save();
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }
}
