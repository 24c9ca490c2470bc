package com.briredor.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.briredor.api.service.GameApi;
import com.briredor.app.AppContext;
import com.briredor.event.TextEvent;
import com.briredor.receiver.PackageReceiver;
import com.briredor.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import zlc.season.rxdownload3.core.k;
import zlc.season.rxdownload3.core.t;
import zlc.season.rxdownload3.core.u;
import zlc.season.rxdownload3.core.v;
import zlc.season.rxdownload3.core.w;

/**
 * Entry point for downloads: one set of static methods over two download engines, one keyed by url
 * through taskCache and one driven by DownloadMission. The static state is not synchronized.
 */
public class DownloadManager {

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread must have a Looper.
     */
    @SuppressLint("HandlerLeak")
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    dispatchPackageEvent((Uri) msg.obj);
                    break;
            }
        }
    };
    /**
     * WeakHashMap keys are url strings, so an entry can vanish once no strong reference to that
     * key remains. Callers treat a miss as normal and rebuild the task.
     */
    private static final Map<String, com.liulishuo.okdownload.c_2> taskCache = new WeakHashMap<>();
    /**
     * Holds at most one DownloadState per url; addTask checks for an existing entry before adding
     * one.
     */
    private static final List<DownloadState> observers = new ArrayList<>();

    /**
     * Call once before the other download methods. It builds the downloader with MissionDbActor
     * and ApkInstallExtension, installs it, then registers PackageReceiver.
     */
    public static void initDownloader() {
        zlc.season.rxdownload3.core.b_2.a_2 downloader = zlc.season.rxdownload3.core.b_2.a_2.a.a(AppContext.getContext())
                .a(3)
                .c(true)
                .a(new MissionDbActor())
                .a(true)
                .b(false)
                .a(ApkInstallExtension.class)
                .a(zlc.season.rxdownload3.extension.a_2.class);
        zlc.season.rxdownload3.core.b_2.c_4.a(downloader);
        PackageReceiver.register(AppContext.getContext());
    }

    /**
     * Package broadcasts carry a "package:" uri, so "package:com.example.app" yields
     * "com.example.app".
     */
    private static void dispatchPackageEvent(Uri uri) {
        String packageName = uri.getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        EventBus.getDefault().post(new TextEvent(packageName));
    }

    /**
     * An empty action or a null uri is ignored. Actions other than the three below post no
     * message.
     */
    public static void onPackageChanged(String action, Uri dataUri) {
        if (TextUtils.isEmpty(action) || dataUri == null) {
            return;
        }
        Message message = null;
        switch (action) {
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                // The message codes are 3 for replaced, 1 for added and 2 for removed.
                message = messageHandler.obtainMessage(3, dataUri);
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                message = messageHandler.obtainMessage(1, dataUri);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                message = messageHandler.obtainMessage(2, dataUri);
                break;
        }
        if (message != null) {
            messageHandler.sendMessage(message);
        }
    }

    private static File getExternalDownloadDir() {
        File externalAppDir = AppContext.getExternalAppDir();
        if (externalAppDir == null) {
            return null;
        }
        return new File(externalAppDir, "download");
    }

    /**
     * Fallback when external storage gives no directory; it is created on demand.
     */
    private static File getInternalDownloadDir() {
        File internal = new File(AppContext.getContext().getFilesDir(), "download");
        if (!internal.exists()) {
            internal.mkdirs();
        }
        return internal;
    }

    /**
     * Only urls ending exactly in ".apk" get the "apk" subfolder. The match is case-sensitive, so
     * "a.apk?v=1" does not count.
     */
    private static File getDownloadDir(String url) {
        File externalDownloadDir = getExternalDownloadDir();
        if (externalDownloadDir == null) {
            externalDownloadDir = getInternalDownloadDir();
        }
        if (url.endsWith(".apk")) {
            externalDownloadDir = new File(externalDownloadDir, "apk");
            if (!externalDownloadDir.exists()) {
                externalDownloadDir.mkdirs();
            }
        }
        return externalDownloadDir;
    }

    /**
     * A cached task for the same url is reused instead of building a second one.
     */
    public static void startDownload(String url, TaskListener listener) {
        com.liulishuo.okdownload.c_2 task = taskCache.get(url);
        if (task == null) {
            startOkTask(url, getDownloadDir(url), listener);
        } else {
            task.a(listener);
        }
    }

    private static com.liulishuo.okdownload.c_2 buildOkTask(String url, File parentFile, String fileName) {
        com.liulishuo.okdownload.c_2.a_2 builder = new com.liulishuo.okdownload.c_2.a_2(url, parentFile);
        if (!TextUtils.isEmpty(fileName)) {
            builder.a(fileName);
        }
        // Applied to every task built here, so tasks rebuilt for cancel or completion checks match
        // the started ones.
        builder.a(30);
        return builder.a();
    }

    /**
     * The url must contain "/", otherwise lastIndexOf returns -1 and substring throws.
     */
    private static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/"));
    }

    private static void startOkTask(String url, File parentPath, TaskListener listener) {
        com.liulishuo.okdownload.c_2 task = buildOkTask(url, parentPath, getFileName(url));
        taskCache.put(url, task);
        task.a(listener);
    }

    /**
     * On a cache miss, a task is rebuilt from the same url, directory and file name that
     * startOkTask uses. The second dispatcher call runs only if the first returns false.
     */
    public static boolean cancelDownload(final String url) {
        com.liulishuo.okdownload.c_2 task = taskCache.get(url);
        if (task == null) {
            task = buildOkTask(url, getDownloadDir(url), getFileName(url));
        }
        com.liulishuo.okdownload.core.b.b_2 dispatcher = com.liulishuo.okdownload.e_2.j().a();
        return dispatcher.c(task) || dispatcher.b(task);
    }

    /**
     * 指定的应用是是否安装
     */
    public static boolean isAppInstalled(String packageName) {
        // Null or empty names and unknown packages both report false.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        ApplicationInfo info;
        try {
            info = AppContext.getContext().getPackageManager().getApplicationInfo(packageName, 8192);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        return info != null;
    }

    public static DownloadDisposable createDownload(final DownloadTask task, final ProgressCallback callback) {
        DownloadMission mission = toMission(task);
        // An empty url turns into a stream that only logs an error, so callers still get a
        // disposable.
        if (mission == null) {
            return new DownloadDisposable(a.a.d_2.b(new NullPointerException())
                    .a(a.a.e.b.a_2.b(), new a.a.d.d_2<Throwable>() {
                        @Override
                        public void a(Throwable throwable) throws Exception {
                            LogUtil.log("DownlaodObserver", "createDownload: downlaod url == null");
                        }
                    }));
        }
        // An installed app skips the download entirely and reports status 9 with zero progress.
        if (isAppInstalled(task.getPackageName())) {
            return new DownloadDisposable(a.a.d_2.b(callback)
                    .c(new a.a.d.d_2<ProgressCallback>() {
                        @Override
                        public void a(ProgressCallback progressCallback) throws Exception {
                            progressCallback.onStateChanged(9, 0L, 0L);
                        }
                    }));
        }
        a.a.b.b_2 disposable = zlc.season.rxdownload3.b_2.a.a(mission, false)
                .a(a.a.a.b.a_2.a())
                .c(new a.a.d.d_2<t>() {
                    @Override
                    public void a(t status) throws Exception {
                        long current = status.a();
                        long total = status.b();
                        if (status instanceof k) {
                            callback.onStateChanged(1, current, total);
                        } else if (status instanceof v) {
                            callback.onStateChanged(2, current, total);
                        } else if (status instanceof w) {
                            callback.onStateChanged(3, current, total);
                        } else if (status instanceof zlc.season.rxdownload3.core.f_2) {
                            callback.onStateChanged(4, current, total);
                        } else if (status instanceof zlc.season.rxdownload3.core.g_2) {
                            callback.onStateChanged(5, current, total);
                        } else if (status instanceof u) {//下载完成
                            // Only tasks added through addTask have an entry here. The completed
                            // flag is set before installApk, so repeated completion events install
                            // at most once per url.
                            for (DownloadState observer : observers) {
                                if (TextUtils.equals(task.getUrl(), observer.getTask().getUrl())) {
                                    if (!observer.isCompleted()) {
                                        observer.setCompleted(true);
                                        installApk(task);
                                    }
                                }
                            }
                            callback.onStateChanged(6, current, total);
                        } else if (status instanceof zlc.season.rxdownload3.core.a_2) {
                            // Reports installed when the package is already present, otherwise the
                            // same code as the first branch.
                            if (isAppInstalled(task.getPackageName())) {
                                callback.onStateChanged(9, current, total);
                            } else {
                                callback.onStateChanged(1, current, total);
                            }
                        } else if (status instanceof ApkInstallExtension.Installing) {//安装中
                            callback.onStateChanged(8, current, total);
                        } else if (status instanceof ApkInstallExtension.Installed) {//安装完成
                            callback.onStateChanged(9, current, total);
                            // After install, the observer entry is dropped and the url is passed
                            // to the library with true.
                            removeTask(task);
                        }
                    }
                });
        return new DownloadDisposable(disposable);
    }

    @SuppressLint("CheckResult")
    public static void loadMissions(final MissionsCallback callback) {
        zlc.season.rxdownload3.b_2.a.a()
                .a(a.a.a.b.a_2.a())
                .c(new a.a.d.d_2<List<zlc.season.rxdownload3.core.i>>() {
                    @Override
                    public void a(final List<zlc.season.rxdownload3.core.i> list) throws Exception {
                        // If the callback or the list is null, the callback is never called.
                        if (callback != null && list != null) {
                            final List<DownloadMission> missions = new ArrayList<>();
                            for (zlc.season.rxdownload3.core.i iMission : list) {
                                // Every stored mission must be a DownloadMission, or this cast
                                // throws.
                                final DownloadMission mission = (DownloadMission) iMission;
                                if (isAppInstalled(mission.getPackageName())) {
                                    // already installed: drop the mission together with its file
                                    zlc.season.rxdownload3.b_2.a.a(mission.i(), false)
                                            .a(new a.a.k.a_2() {
                                                @Override
                                                public void b_(Object o) {
                                                    a((t) o);
                                                }

                                                public void a(t status) {
                                                    zlc.season.rxdownload3.b_2.a.b(mission.i(), true).a();
                                                }

                                                @Override
                                                public void a(Throwable throwable) {

                                                }

                                                @Override
                                                public void h_() {

                                                }
                                            });
                                } else {
                                    missions.add(mission);
                                }
                            }
                            // Receives only the missions whose app is not installed.
                            callback.onMissionsLoaded(missions);
                        }
                    }
                });
    }

    private static DownloadMission toMission(DownloadTask task) {
        String url = task.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String fileParentDir = getDownloadDir(url).getAbsolutePath();
        return new DownloadMission(task, fileName, fileParentDir);
    }

    public static void addTask(DownloadTask task) {
        DownloadMission mission = toMission(task);
        if (mission == null) {
            return;
        }
        boolean exist = false;
        for (DownloadState observer : observers) {
            if (TextUtils.equals(observer.getTask().getUrl(), task.getUrl())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            observers.add(new DownloadState(task));
        }
        // Called on every addTask, including repeats for a url already observed.
        GameApi.downloadGame(task.getAppId());
        zlc.season.rxdownload3.b_2.a.a(mission).a();
    }

    public static void pauseTask(DownloadTask task) {
        DownloadMission mission = toMission(task);
        if (mission == null) {
            return;
        }
        zlc.season.rxdownload3.b_2.a.b(mission).a();
    }

    public static void installApk(DownloadTask task) {
        zlc.season.rxdownload3.b_2.a.a(task.getUrl(), ApkInstallExtension.class).a();
    }

    public static void removeTask(DownloadTask task) {
        // Walks backwards so removing by index stays valid. One match is enough because addTask
        // keeps urls unique.
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(observers.get(i).getTask().getUrl(), task.getUrl())) {
                observers.remove(i);
                break;
            }
        }
        zlc.season.rxdownload3.b_2.a.b(task.getUrl(), true).a();
    }

    /**
     * A cache miss rebuilds an equivalent task, as in cancelDownload.
     */
    public static boolean isDownloadComplete(String url) {
        com.liulishuo.okdownload.c_2 task = taskCache.get(url);
        if (task == null) {
            task = buildOkTask(url, getDownloadDir(url), getFileName(url));
        }
        return com.liulishuo.okdownload.g_2.a(task);
    }

    public static String formatProgress(long current, long total) {
        // Joins the two helper-formatted values with "/".
        return zlc.season.rxdownload3.helper.c_2.a(current) + "/" + zlc.season.rxdownload3.helper.c_2.a(total);
    }

    /**
     * 进度百分比
     */
    public static float getPercent(long current, long total) {
        // A zero total returns 0 instead of dividing by zero.
        if (total == 0) {
            return 0.0f;
        }
        // The result is 0–100, not 0–1; 512 of 2048 gives 25.0. Float arithmetic loses precision
        // for very large byte counts.
        return current * 1.0f / total * 100.0f;
    }
}
