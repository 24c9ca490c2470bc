package com.briredor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.api.ApiUrls;
import com.briredor.app.AdCache;
import com.briredor.app.AppContext;
import com.briredor.app.UserManager;
import com.briredor.ui.launcher.LauncherActivity;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.user.info.UserInfoActivity;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.ui.web.WebInfo;
import com.briredor.widget.DownloadProgressButton;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.PushDelivery;

/** The main screen: tabs, first-install registration, version check, push routing, launching a game. */
public class MainScreenTest extends AppTest {

    @Test
    public void tabsShowTheirPagesMineNeedsLoginAndBackTwiceExits() throws Exception {
        // Marks the app installed, so the first-install offer (see the next test) does not come up
        // over the tabs.
        AppContext.markInstalled();
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        View pendant = main.findViewById(R.id.signin_pendant);
        assertEquals("home", visiblePage(main));
        assertEquals(View.VISIBLE, pendant.getVisibility());

        click(tabs.getTabAt(1).view);
        assertEquals("fine_quality", visiblePage(main));
        click(pendant);
        // The sign-in pendant opens the web screen on the rotate URL; it shows on the home and
        // fine_quality pages and is gone on rebate.
        assertEquals(".ui.web.WebActivity " + ApiUrls.rotateUrl, screen(shadowOf(main).getNextStartedActivity()));
        click(tabs.getTabAt(2).view);
        assertEquals("rebate", visiblePage(main));
        assertEquals(View.GONE, pendant.getVisibility());
        click(tabs.getTabAt(3).view);
        assertEquals("transaction", visiblePage(main));

        click(tabs.getTabAt(4).view);
        // Without a login, the mine tab starts the login screen and the selection stays on tab 3,
        // so the trade page remains visible.
        assertEquals(".ui.user.login.LoginActivity", screen(shadowOf(main).getNextStartedActivity()));
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals("transaction", visiblePage(main));
        login("tester", "123456");
        click(tabs.getTabAt(4).view);
        assertEquals("mine", visiblePage(main));
        // the wallet's "buy an account" brings the trade tab up
        click(main.findViewById(R.id.my_wallet));
        Activity wallet = startNext(main);
        RecyclerView services = wallet.findViewById(R.id.my_service_list);
        // The third service in the wallet's list finishes the wallet and switches the main screen
        // to the trade tab at index 3.
        click(services.getChildAt(2));
        assertTrue(wallet.isFinishing());
        assertEquals("transaction", visiblePage(main));
        assertEquals(3, tabs.getSelectedTabPosition());

        // Two back presses with no time advanced between them: the first only shows the toast, and
        // the second finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_exit_app_again), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstInstallOfferRegistersShowsSavesThePictureAndLogsInDecliningMarksInstalled() throws Exception {
        // Mounted external storage lets the registration picture be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreOfApi28 media = new MediaStoreOfApi28();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);

        MainActivity main = start(MainActivity.class);
        // Declining clears the first-install flag and opens no registration dialog.
        click(dialog(main, "first_rapid_register_prompt_dialog").findViewById(R.id.cancel));
        assertFalse(AppContext.isFirstInstall());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("rapid_register_dialog"));

        // installed anew (the app's data cleared): the offer comes again
        main.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity again = start(MainActivity.class);
        click(dialog(again, "first_rapid_register_prompt_dialog").findViewById(R.id.ok));
        assertFalse(AppContext.isFirstInstall());
        // The registration request completes off the main thread, hence the wait before the
        // account dialog exists.
        waitUntil(() -> again.getSupportFragmentManager().findFragmentByTag("rapid_register_dialog") != null);
        android.app.Dialog account = dialog(again, "rapid_register_dialog");
        String shown = ((TextView) account.findViewById(R.id.username)).getText().toString();
        // The shown text is a label, a full-width colon and the name; for example, "label：u123"
        // gives "u123".
        String name = shown.substring(shown.indexOf('：') + 1);
        // The server store keeps the generated account, and the dialog's password field must end
        // with its stored password.
        JsonObject stored = server.store().user(name);
        assertTrue(((TextView) account.findViewById(R.id.password)).getText().toString()
                .endsWith(stored.get("password").getAsString()));

        click(account.findViewById(R.id.login_now_use_this_account));
        waitUntil(UserManager::isLoggedIn);
        assertEquals(name, UserManager.getCurrentUser().getUserName());
        // The new account is placed first in the login history.
        assertEquals(name, UserManager.getAccountHistories().get(0));
        // The picture is saved under the external app dir as picture/<name>.jpg, and its absolute
        // path is inserted into the media store's _data column.
        File picture = new File(AppContext.getExternalAppDir(), "picture/" + name + ".jpg");
        assertTrue(picture.length() > 0);
        assertEquals(picture.getAbsolutePath(), media.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertEquals(again.getString(R.string.save_screenshot_success), toast());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("rapid_register_dialog"));
    }

    @Test
    public void versionRecordCachesLaunchAdsAndTheUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs reports 100000 blocks for external storage, so a free-space check on that path
        // sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // A package installer activity that accepts VIEW of content: APK data is registered, so
        // the install intent resolves to it.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(installer);
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("content");
        apk.addDataType("application/vnd.android.package-archive");
        pm.addIntentFilterForActivity(installer, apk);
        AppContext.markInstalled();

        MainActivity main = start(MainActivity.class);
        FragmentManager fm = main.getSupportFragmentManager();
        // Nothing is shown right after start; the version check runs 3 s later.
        assertNull(fm.findFragmentByTag("update_app_dialog"));
        android.app.Dialog update = updateDialog(main);
        // The version record caches ad status 1 and an ad list whose first game id is 101.
        assertEquals(1, AdCache.getAdStatus());
        assertEquals("101", AdCache.getAds().get(0).getGameId());
        assertTrue(((TextView) update.findViewById(R.id.desc)).getText().toString().contains("修复已知问题"));

        click(update.findViewById(R.id.update_now));
        // The download runs in the background; an installer intent is started only after it
        // completes.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file provider's content URI maps to Xiangwan/download/apk/app.apk under external
        // storage.
        assertEquals("content://com.briredor.fileprovider/external/Xiangwan/download/apk/app.apk", install.getDataString());
        File downloaded = new File(Environment.getExternalStorageDirectory(), "Xiangwan/download/apk/app.apk");
        // The downloaded file must match the server's APK byte for byte.
        assertArrayEquals(read(new URL(server.baseUrl() + "files/app.apk").openStream()), read(new FileInputStream(downloaded)));
    }

    /** A second tap while the update downloads cancels the download; the button offers it again. */
    @Test
    public void aSecondTapCancelsTheUpdateDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        server.holdFiles(16384); // a slow network: the first 16 KB, then the rest on release
        AppContext.markInstalled();
        MainActivity main = start(MainActivity.class);
        DownloadProgressButton button = updateDialog(main).findViewById(R.id.update_now);
        click(button);
        // Progress above zero means the download is under way before the second tap.
        waitUntil(() -> button.getProgress() > 0);
        Thread.sleep(600); // past the button's 500 ms throttle
        click(button);
        // The button reads download again once the download is cancelled.
        waitUntil(() -> main.getString(R.string.download).equals(button.getCurrentText().toString()));
        // Lets the held transfer finish so nothing stays held after the test.
        server.releaseFiles();
    }

    @Test
    public void updateIsOptionalAboveTheMinimumVersionAndForcedAtIt() throws Exception {
        AppContext.markInstalled();
        // Below the minimum version check, back dismisses the dialog; with min_version set to the
        // current version code, back leaves it showing.
        assertTrue(updateClosedByBack());
        server.store().version().addProperty("min_version", AppContext.getVersionCode());
        assertFalse(updateClosedByBack());
    }

    /**
     * Starts a fresh main screen, presses back on its update dialog and reports whether the dialog
     * closed.
     */
    private boolean updateClosedByBack() throws Exception {
        MainActivity main = start(MainActivity.class);
        android.app.Dialog update = updateDialog(main);
        update.onBackPressed();
        idle();
        return !update.isShowing();
    }

    /** The update dialog, once the main screen's version check 3 s after its start has shown it. */
    private android.app.Dialog updateDialog(MainActivity main) throws Exception {
        // Moves the clock 3 s to fire the version check, then waits for the network answer that
        // shows the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("update_app_dialog") != null);
        return dialog(main, "update_app_dialog");
    }

    @Test
    public void tappedPushOpensItsScreenAndWaitsForLoginWhenLoggedOut() throws Exception {
        AppContext.markInstalled();
        MainActivity main = start(MainActivity.class);

        // Logged out, a type 5 push starts login; after login, the held push opens the bill
        // screen.
        pushAndTap("{\"type\":5}");
        List<Intent> next = started(main);
        assertEquals(".ui.user.login.LoginActivity", screen(next.get(0)));
        loginOnScreen(start(LoginActivity.class, next.get(0)), "tester", "123456");
        assertEquals(".ui.user.wallet.bill.BillActivity", screen(started(main).get(0)));

        // Each pair is push extras and the expected screen() string; type 3 opens trumpet detail
        // when it has a trade_id and messages otherwise, and types 1 and 3 without an id both open
        // messages.
        String[][] routes = {
                {"{\"type\":9,\"game_id\":\"101\"}", ".ui.game.detail.GameDetailActivity 101"},
                {"{\"type\":8}", ".ui.main.MainActivity"},
                {"{\"type\":7}", ".ui.web.WebActivity " + ApiUrls.rotateUrl},
                {"{\"type\":6}", ".ui.task.TaskCenterActivity"},
                {"{\"type\":5}", ".ui.user.wallet.bill.BillActivity"},
                {"{\"type\":4,\"trade_id\":\"2004\"}", ".ui.transaction.bargain.record.mybargain.detail.MyBargainRecordDetailActivity 2004"},
                {"{\"type\":3}", ".ui.message.MyMessageActivity"},
                {"{\"type\":3,\"trade_id\":\"2001\"}", ".ui.transaction.trumpet.detail.TrumpetDetailActivity 2001"},
                {"{\"type\":2}", ".ui.invite.InviteActivity"},
                {"{\"type\":1}", ".ui.message.MyMessageActivity"}};
        for (String[] route : routes) {
            pushAndTap(route[0]);
            next = started(main);
            // Each tapped push must start exactly one screen besides the launcher.
            assertEquals(route[0], 1, next.size());
            assertEquals(route[0], route[1], screen(next.get(0)));
        }

        // switching the account: the push opened before is not opened again at the next login
        FragmentActivity info = start(UserInfoActivity.class);
        click(info.findViewById(R.id.switch_account));
        click(dialog(info, "switch_account_prompt_dialog").findViewById(R.id.ok));
        next = started(main);
        // The newest intent is last because started() returns the oldest first.
        assertEquals(".ui.user.login.LoginActivity", screen(next.get(next.size() - 1)));
        loginOnScreen(start(LoginActivity.class, next.get(next.size() - 1)), "seller", "123456");
        // After logging in as a different user, only main screens are started, so the earlier push
        // is not replayed.
        for (Intent opened : started(main)) assertEquals(".ui.main.MainActivity", screen(opened));
    }

    @Test
    public void installedGameLaunchesFromItsRowAndOneWithoutLaunchScreenShowsTheToast() throws Exception {
        AppContext.markInstalled();
        // One package gets a launcher activity and the other is installed without one.
        install("com.briredor.demo.sanguo", true);
        install("com.briredor.demo.xiaoxiao", false);
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recommend_list);
        // The rows come from the network, so the test waits until more than two are attached.
        waitUntil(() -> list.getChildCount() > 2);

        DownloadProgressButton button = (DownloadProgressButton) gameRowButton(list, "三国谋略");
        assertEquals(main.getString(R.string.launch), button.getCurrentText().toString());
        click(button);
        // Launching starts the package's MAIN/LAUNCHER activity, shown in short form as
        // package/.Class.
        assertEquals("com.briredor.demo.sanguo/.StartActivity",
                shadowOf(main).getNextStartedActivity().getComponent().flattenToShortString());

        click(gameRowButton(list, "消消乐园"));
        // Without a launcher activity nothing is started and the not-found toast shows.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_application_can_be_found), toast());
    }

    // ------------------------------------------------------------------ helpers

    /** The tag of the one page of the bottom tabs that shows. */
    private static String visiblePage(MainActivity main) {
        // Joins the tags of fragments that have a view and a tag and are not hidden, separated by
        // spaces; two visible pages give "home fine_quality", which fails the equality checks, and
        // none gives "".
        StringBuilder tags = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getTag() != null && !f.isHidden()) tags.append(tags.length() > 0 ? " " : "").append(f.getTag());
        }
        return tags.toString();
    }

    private static android.app.Dialog dialog(FragmentActivity activity, String tag) {
        // Throws if no fragment has the tag.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The started screen, with the extra that says what it shows. */
    private static String screen(Intent intent) {
        // Extra precedence is web_info's URL, then trade_id, then game_id; for example,
        // GameDetailActivity with game_id 101 gives ".ui.game.detail.GameDetailActivity 101".
        Bundle x = intent.getExtras();
        String extra = x == null ? "" : x.containsKey("web_info") ? " " + ((WebInfo) x.getParcelable("web_info")).getUrl()
                : x.containsKey("trade_id") ? " " + x.getString("trade_id") : x.containsKey("game_id") ? " " + x.getString("game_id") : "";
        return intent.getComponent().getShortClassName() + extra;
    }

    /** The screens started since the last call, oldest first, without the launcher the push receiver brings up. */
    private static List<Intent> started(Activity from) {
        List<Intent> out = new ArrayList<>();
        // Drains every pending intent; each is consumed latest first, so inserting at index 0
        // gives the oldest first, and launcher intents are dropped.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (!LauncherActivity.class.getName().equals(i.getComponent().getClassName())) out.add(0, i);
        }
        return out;
    }

    /** The push service shows a notification; the user taps it (and it goes, as auto-cancel does). */
    private static void pushAndTap(String extras) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PushDelivery.deliverNotification(app, "通知", "内容", extras);
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification must show, which holds on every call only because the previous
        // one was cancelled.
        assertEquals(1, shown.size());
        // Sending the content intent stands for the user's tap.
        shown.get(0).contentIntent.send();
        nm.cancelAll();
        idle();
    }

    private static void loginOnScreen(Activity login, String user, String password) throws Exception {
        ((TextInputLayout) login.findViewById(R.id.account)).getEditText().setText(user);
        ((TextInputLayout) login.findViewById(R.id.password)).getEditText().setText(password);
        // Taps login and waits until UserManager reports a logged-in user.
        click(login.findViewById(R.id.login));
        waitUntil(UserManager::isLoggedIn);
    }

    /** Installs a package as the system would; with a launcher activity if {@code launchable}. */
    private static void install(String packageName, boolean launchable) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        // A StartActivity with a MAIN/LAUNCHER filter makes the package launchable; without it, no
        // launch intent resolves.
        if (launchable) {
            ComponentName start = new ComponentName(packageName, packageName + ".StartActivity");
            pm.addActivityIfNotPresent(start);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(start, launcher);
        }
    }

    private static View gameRowButton(RecyclerView list, String name) {
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView title = list.getChildAt(k).findViewById(R.id.name);
            // Only rows laid out as children are searched; the row's download button is returned,
            // and a missing row throws.
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(k).findViewById(R.id.download);
        }
        throw new AssertionError("no row " + name);
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns -1 at the end, then returns all the bytes; the stream is
            // closed either way.
            for (int n; (n = stream.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * The media store as the platform gives it to this app (target API 28, legacy storage): it takes rows that
     * name their file in _data. Robolectric's own media provider is the scoped-storage one, which refuses them.
     */
    static class MediaStoreOfApi28 extends ContentProvider {
        /**
         * The inserted values, in insertion order.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Ids count from 1: the first insert returns the URI with 1 appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Queries return no cursor, and getType, delete and update do nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
