package com.briredor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briredor.api.service.UserApi;
import com.briredor.app.AppContext;
import com.briredor.app.UserManager;
import com.briredor.db.entity.UserInfo;
import com.briredor.download.DownloadManager;
import com.briredor.stubs.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zlc.season.rxdownload3.core.MissionBox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: Robolectric creates the manifest's Application for each test, and each test
 * gets a fresh server stand-in (same port, seeded store). Activities started by a test are destroyed
 * after it, and the app's process-wide state (EventBus, the logged-in user, the splash's first run) is reset, as a new process
 * would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        installContentProviders();
        server = StubServer.start();
    }

    /** The host's part that Robolectric leaves out: the manifest's content providers are created, as at a process start. */
    @SuppressWarnings("unchecked")
    public static void installContentProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a new process reads the FileProvider's roots anew: each test has its own storage folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    @After
    public void tearDownApp() throws Exception {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app itself
            }
        }
        if (UserManager.isLoggedIn()) {
            UserManager.logout();
        }
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        Field firstRunTaken = AppContext.class.getDeclaredField("firstRunTaken");
        firstRunTaken.setAccessible(true);
        firstRunTaken.set(null, false);
        // the downloader keeps its missions (status, files of this test's storage) for the process
        Field missions = MissionBox.class.getDeclaredField("missions");
        missions.setAccessible(true);
        ((Map<?, ?>) missions.get(MissionBox.INSTANCE)).clear();
        // and the update download its okdownload tasks by url
        Field tasks = DownloadManager.class.getDeclaredField("taskCache");
        tasks.setAccessible(true);
        ((Map<?, ?>) tasks.get(null)).clear();
        server.stop();
    }

    /** Starts an activity as the system would (created, started, resumed, visible) and runs the looper. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the activity the app itself asked to start next from {@code from}, as the system would. */
    protected Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity was started from " + from.getClass().getSimpleName());
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return start(cls, next);
    }

    /** Runs the main looper's due tasks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: replies of the server stand-in arrive on other
     * threads and are handed to the main thread, as on a device.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(10);
        }
    }

    /** Logs in through the app's own API and user manager, as the login screens do. */
    protected UserInfo login(String userName, String password) {
        UserInfo user = UserApi.loginByPassword(userName, password).blockingFirst().getData();
        UserManager.setCurrentUser(user);
        return user;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast: the app's ToastUtils shows its own view, not Toast.setText. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : textIn(toast.getView());
    }

    private static String textIn(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = textIn(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** A payment app that handles the link, as if installed on the device. */
    protected static void installPayApp(String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.payapp";
        info.activityInfo.name = "com.example.payapp.PayActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }
}
