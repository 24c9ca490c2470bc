/*
 * Runs as an rxdownload3 extension: it opens the system installer for the mission's file and
 * reports through the mission's status stream. install registers a package broadcast receiver
 * before launching the installer, so a later add or replace of the APK's package emits Installed.
 * The receiver field is shared by the calling thread and the broadcast callback and is guarded by
 * this object's lock.
 */
package com.briredor.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.briredor.util.ApkUtils;

import java.io.File;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import zlc.season.rxdownload3.core.DownloadConfig;
import zlc.season.rxdownload3.core.RealMission;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.extension.Extension;

/**
 * Installs a mission's downloaded APK: reports Installing when the system installer is opened,
 * and Installed when the APK's package is then added or replaced.
 */
public class ApkInstallExtension implements Extension {

    private static final String FILE_PROVIDER_AUTHORITY = "com.briredor.fileprovider";

    private RealMission mission;
    private BroadcastReceiver installReceiver;

    @Override
    public void init(RealMission mission) {
        this.mission = mission;
    }

    @Override
    public Maybe<Object> action() {
        // The callable returns null, which makes the Maybe complete empty; the real work is the
        // side effect of install.
        return Maybe.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                install();
                return null;
            }
        });
    }

    private void install() {
        final Context context = DownloadConfig.INSTANCE.getContext();
        File file = mission.getFile();
        // A missing file ends here with no status emitted, so the mission keeps its current state.
        if (!file.exists()) {
            return;
        }
        Intent intent = ApkUtils.createInstallIntent(context, file.getAbsolutePath(), FILE_PROVIDER_AUTHORITY);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        // The package name is read from the APK itself first; only if that gives null does it fall
        // back to the name stored on a DownloadMission.
        String packageName = ApkUtils.getApkPackageName(context, file);
        if (packageName == null && mission.getActual() instanceof DownloadMission) {
            packageName = ((DownloadMission) mission.getActual()).getPackageName();
        }
        // The receiver is registered before the installer starts, so a fast install cannot
        // broadcast before anything listens.
        watchInstall(context, packageName);
        mission.emitStatus(new Installing(mission.getStatus()));
        context.startActivity(intent);
    }

    private synchronized void watchInstall(final Context context, final String packageName) {
        // Only one receiver per extension at a time; with no package name nothing could be
        // matched, so no Installed status will be reported.
        if (installReceiver != null || TextUtils.isEmpty(packageName)) {
            return;
        }
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (intent.getData() == null
                        || !TextUtils.equals(packageName, intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                // Both ADDED and REPLACED can arrive for one install; the null check under the
                // lock lets only the first broadcast unregister, since unregistering the same
                // receiver twice throws.
                synchronized (ApkInstallExtension.this) {
                    if (installReceiver == null) {
                        return;
                    }
                    context.unregisterReceiver(installReceiver);
                    installReceiver = null;
                }
                mission.emitStatus(new Installed(mission.getStatus()));
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.registerReceiver(installReceiver, filter);
    }

    /** The system installer has been opened for the APK. */
    public static class Installing extends Status {

        public Installing(Status status) {
            super(status);
        }
    }

    /** The APK's package has been installed. */
    public static class Installed extends Status {

        public Installed(Status status) {
            super(status);
        }
    }
}
