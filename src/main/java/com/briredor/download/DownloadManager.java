/*
 * Drives app downloads through two libraries: okdownload tasks kept in a url-keyed cache
 * (startDownload, cancelDownload, isDownloadComplete), and rxdownload3 missions built from a
 * DownloadTask by toMission (createDownload, addTask, pauseTask, removeTask, loadMissions). Both
 * take the save directory from getDownloadDir and the file name from the url's last path segment,
 * so a rebuilt task or mission points at the same file. The shared observers list marks urls given
 * to addTask; createDownload uses it to start one APK install on success, and removeTask clears
 * it. Package broadcasts are relayed through a handler to EventBus.
 */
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
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.Deleted;
import zlc.season.rxdownload3.core.DownloadConfig;
import zlc.season.rxdownload3.core.Downloading;
import zlc.season.rxdownload3.core.Failed;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.Normal;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.core.Succeed;
import zlc.season.rxdownload3.core.Suspend;
import zlc.season.rxdownload3.core.Waiting;
import zlc.season.rxdownload3.extension.ApkOpenExtension;
import zlc.season.rxdownload3.helper.UtilsKt;

public class DownloadManager {

    /**
     * Bound to the Looper of the thread that first loads this class; codes 1, 2 and 3 (added,
     * removed, replaced, as set in onPackageChanged) all take the same path to
     * dispatchPackageEvent.
     */
    @SuppressLint("HandlerLeak")
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                    dispatchPackageEvent((Uri) msg.obj);
                    break;
            }
        }
    };
    /**
     * Keyed by url; as a WeakHashMap, an entry can disappear once its key string is otherwise
     * unreachable, so each lookup here handles a miss by building a task again.
     */
    private static final Map<String, com.liulishuo.okdownload.DownloadTask> taskCache = new WeakHashMap<>();
    /**
     * At most one DownloadState per url, since addTask checks before adding; createDownload uses
     * its completed flag to start installation once.
     */
    private static final List<DownloadState> observers = new ArrayList<>();

    public static void initDownloader() {
        // Allows three concurrent missions, persists them through MissionDbActor, runs downloads
        // in the library's service without notifications, and adds the APK install and open
        // extensions whose Installing and Installed statuses createDownload handles.
        DownloadConfig.Builder downloader = DownloadConfig.Builder.Companion.create(AppContext.getContext())
                .setMaxMission(3)
                .enableDb(true)
                .setDbActor(new MissionDbActor())
                .enableService(true)
                .enableNotification(false)
                .addExtension(ApkInstallExtension.class)
                .addExtension(ApkOpenExtension.class);
        DownloadConfig.INSTANCE.init(downloader);
        PackageReceiver.register(AppContext.getContext());
    }

    private static void dispatchPackageEvent(Uri uri) {
        // For a package uri such as package:com.example.game this yields com.example.game; an
        // empty part posts nothing.
        String packageName = uri.getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        EventBus.getDefault().post(new TextEvent(packageName));
    }

    public static void onPackageChanged(String action, Uri dataUri) {
        // Null or empty input, and any action other than added, replaced or removed, leaves
        // message null so nothing is sent.
        if (TextUtils.isEmpty(action) || dataUri == null) {
            return;
        }
        Message message = null;
        switch (action) {
            case Intent.ACTION_PACKAGE_REPLACED:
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
            // Going through the handler moves the EventBus post onto the handler's thread instead
            // of the caller's.
            messageHandler.sendMessage(message);
        }
    }

    private static File getExternalDownloadDir() {
        // Null when external app storage is unavailable, which makes getDownloadDir fall back to
        // internal storage; the directory is not created here.
        File externalAppDir = AppContext.getExternalAppDir();
        if (externalAppDir == null) {
            return null;
        }
        return new File(externalAppDir, "download");
    }

    private static File getInternalDownloadDir() {
        File internal = new File(AppContext.getContext().getFilesDir(), "download");
        if (!internal.exists()) {
            internal.mkdirs();
        }
        return internal;
    }

    /**
     * Example: with external storage, a url ending in game.apk gives <external>/download/apk,
     * created if absent; any other url gives <external>/download. The test is a plain suffix
     * match, so a url with a query string after .apk does not count as an APK.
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

    public static void startDownload(String url, TaskListener listener) {
        // A cached task is enqueued again with the new listener; otherwise a fresh task is built
        // and cached.
        com.liulishuo.okdownload.DownloadTask task = taskCache.get(url);
        if (task == null) {
            startOkTask(url, getDownloadDir(url), listener);
        } else {
            task.enqueue(listener);
        }
    }

    private static com.liulishuo.okdownload.DownloadTask buildOkTask(String url, File parentFile, String fileName) {
        com.liulishuo.okdownload.DownloadTask.Builder builder = new com.liulishuo.okdownload.DownloadTask.Builder(url, parentFile);
        if (!TextUtils.isEmpty(fileName)) {
            builder.setFilename(fileName);
        }
        // okdownload reports progress to the listener no more often than every 30 ms.
        builder.setMinIntervalMillisCallbackProcess(30);
        return builder.build();
    }

    /**
     * The part after the last "/"; a url without "/" is taken whole.
     */
    private static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private static void startOkTask(String url, File parentPath, TaskListener listener) {
        // Cached before enqueueing so a later cancelDownload or isDownloadComplete finds this
        // exact task.
        com.liulishuo.okdownload.DownloadTask task = buildOkTask(url, parentPath, getFileName(url));
        taskCache.put(url, task);
        task.enqueue(listener);
    }

    /**
     * On a cache miss, a task is rebuilt from the same url, directory and file name that
     * startOkTask uses. True when the task was pending or running and is now cancelled.
     */
    public static boolean cancelDownload(final String url) {
        com.liulishuo.okdownload.DownloadTask task = taskCache.get(url);
        if (task == null) {
            task = buildOkTask(url, getDownloadDir(url), getFileName(url));
        }
        DownloadDispatcher dispatcher = OkDownload.with().downloadDispatcher();
        return dispatcher.cancel(task);
    }

    /**
     * 指定的应用是是否安装
     */
    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        ApplicationInfo info;
        try {
            // A missing package throws NameNotFoundException, which is mapped to false.
            info = AppContext.getContext().getPackageManager().getApplicationInfo(packageName, 8192);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        return info != null;
    }

    public static DownloadDisposable createDownload(final DownloadTask task, final ProgressCallback callback) {
        DownloadMission mission = toMission(task);
        // Empty url: the returned handle wraps an error stream that has already finished after
        // logging, so callers still get a non-null DownloadDisposable.
        if (mission == null) {
            return new DownloadDisposable(Flowable.error(new NullPointerException())
                    .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.log("DownlaodObserver", "createDownload: downlaod url == null");
                        }
                    }));
        }
        // Already installed: code 9 with zero sizes is delivered synchronously on the calling
        // thread before this returns, and no mission is created.
        if (isAppInstalled(task.getPackageName())) {
            return new DownloadDisposable(Flowable.just(callback)
                    .subscribe(new Consumer<ProgressCallback>() {
                        @Override
                        public void accept(ProgressCallback progressCallback) throws Exception {
                            progressCallback.onStateChanged(9, 0L, 0L);
                        }
                    }));
        }
        // Codes sent to the callback on the main thread: Normal 1, Suspend 2, Waiting 3,
        // Downloading 4, Failed 5, Succeed 6, Installing 8, Installed 9, and Deleted 9 or 1
        // depending on whether the package is installed.
        Disposable disposable = RxDownload.INSTANCE.create(mission, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Status>() {
                    @Override
                    public void accept(Status status) throws Exception {
                        long current = status.getDownloadSize();
                        long total = status.getTotalSize();
                        if (status instanceof Normal) {
                            callback.onStateChanged(1, current, total);
                        } else if (status instanceof Suspend) {
                            callback.onStateChanged(2, current, total);
                        } else if (status instanceof Waiting) {
                            callback.onStateChanged(3, current, total);
                        } else if (status instanceof Downloading) {
                            callback.onStateChanged(4, current, total);
                        } else if (status instanceof Failed) {
                            callback.onStateChanged(5, current, total);
                        } else if (status instanceof Succeed) {//下载完成
                            // Only urls registered by addTask get an automatic install, and the
                            // completed flag keeps a repeated Succeed from starting a second one.
                            for (DownloadState observer : observers) {
                                if (TextUtils.equals(task.getUrl(), observer.getTask().getUrl())) {
                                    if (!observer.isCompleted()) {
                                        observer.setCompleted(true);
                                        installApk(task);
                                    }
                                }
                            }
                            // Sent after the matching observers are checked, whether or not an
                            // install was started.
                            callback.onStateChanged(6, current, total);
                        } else if (status instanceof Deleted) {
                            // A deleted mission whose app is present reads as installed (9),
                            // otherwise as a fresh download (1).
                            if (isAppInstalled(task.getPackageName())) {
                                callback.onStateChanged(9, current, total);
                            } else {
                                callback.onStateChanged(1, current, total);
                            }
                        } else if (status instanceof ApkInstallExtension.Installing) {//安装中
                            callback.onStateChanged(8, current, total);
                        } else if (status instanceof ApkInstallExtension.Installed) {//安装完成
                            callback.onStateChanged(9, current, total);
                            // After installation the observer entry is dropped and the mission and
                            // its file are deleted.
                            removeTask(task);
                        }
                    }
                });
        return new DownloadDisposable(disposable);
    }

    @SuppressLint("CheckResult")
    public static void loadMissions(final MissionsCallback callback) {
        // Delivered on the main thread; nothing is called back when callback or list is null.
        RxDownload.INSTANCE.getAllMission()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Mission>>() {
                    @Override
                    public void accept(final List<Mission> list) throws Exception {
                        if (callback != null && list != null) {
                            final List<DownloadMission> missions = new ArrayList<>();
                            for (Mission iMission : list) {
                                // The cast requires each stored mission to be a DownloadMission;
                                // any other Mission type throws ClassCastException.
                                final DownloadMission mission = (DownloadMission) iMission;
                                if (isAppInstalled(mission.getPackageName())) {
                                    // already installed: drop the mission together with its file
                                    RxDownload.INSTANCE.create(mission.getUrl(), false)
                                            .subscribe(new DisposableSubscriber<Status>() {
                                                @Override
                                                public void onNext(Status status) {
                                                    // Each status emitted for the mission triggers a
                                                    // delete of its url, file included.
                                                    RxDownload.INSTANCE.delete(mission.getUrl(), true).subscribe();
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {

                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                } else {
                                    missions.add(mission);
                                }
                            }
                            // Receives only missions whose package is not installed, in the stored
                            // order.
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
        // Same last-segment rule as getFileName, so okdownload tasks and rxdownload3 missions for
        // a url share file name and directory.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String fileParentDir = getDownloadDir(url).getAbsolutePath();
        return new DownloadMission(task, fileName, fileParentDir);
    }

    public static void addTask(DownloadTask task) {
        DownloadMission mission = toMission(task);
        if (mission == null) {
            return;
        }
        // The observer is registered before the mission starts, so createDownload can find it when
        // the download succeeds.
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
        // Reports the download to GameApi on an io thread with results and errors discarded; it
        // runs even when the url was already registered.
        GameApi.downloadGame(task.getAppId())
                .subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        RxDownload.INSTANCE.start(mission).subscribe();
    }

    public static void pauseTask(DownloadTask task) {
        DownloadMission mission = toMission(task);
        if (mission == null) {
            return;
        }
        // Stops the mission for this task's url, with the mission built as in toMission.
        RxDownload.INSTANCE.stop(mission).subscribe();
    }

    public static void installApk(DownloadTask task) {
        // Runs ApkInstallExtension on the mission stored for this url.
        RxDownload.INSTANCE.extension(task.getUrl(), ApkInstallExtension.class).subscribe();
    }

    public static void removeTask(DownloadTask task) {
        // Scans from the end and stops at the first match, so at most one entry is removed.
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(observers.get(i).getTask().getUrl(), task.getUrl())) {
                observers.remove(i);
                break;
            }
        }
        // The true flag deletes the downloaded file along with the mission, as in loadMissions.
        RxDownload.INSTANCE.delete(task.getUrl(), true).subscribe();
    }

    public static boolean isDownloadComplete(String url) {
        com.liulishuo.okdownload.DownloadTask task = taskCache.get(url);
        if (task == null) {
            // A rebuilt task points at the same file startOkTask would use, so completion is
            // judged on that file even after a cache miss.
            task = buildOkTask(url, getDownloadDir(url), getFileName(url));
        }
        return StatusUtil.isCompleted(task);
    }

    public static String formatProgress(long current, long total) {
        // Joins the two sizes, formatted by rxdownload3's helper, with a slash.
        return UtilsKt.formatSize(current) + "/" + UtilsKt.formatSize(total);
    }

    /**
     * 进度百分比
     */
    public static float getPercent(long current, long total) {
        // Zero total returns 0 instead of dividing; otherwise current becomes a float first, e.g.
        // 50 of 200 gives 50.0 / 200 = 0.25, times 100 = 25.0.
        if (total == 0) {
            return 0.0f;
        }
        return current * 1.0f / total * 100.0f;
    }
}
