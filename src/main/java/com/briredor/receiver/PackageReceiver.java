package com.briredor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briredor.download.DownloadManager;

/**
 * Hears apps being installed, removed or replaced and hands each change to DownloadManager.
 * Registered at run time by DownloadManager.initDownloader (package broadcasts do not reach
 * receivers declared only in the manifest on Android 8 and later).
 */
public class PackageReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(new PackageReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager.onPackageChanged(intent.getAction(), intent.getData());
    }
}
