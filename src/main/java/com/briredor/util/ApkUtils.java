/*
 * Builds and launches an ACTION_VIEW intent for an APK file so the system installer can open it,
 * and reads the package name out of an APK archive.
 */
package com.briredor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkUtils {

  public static Intent createInstallIntent(Context c, String filePath, String authority) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // NEW_TASK is needed because the Context may not be an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    File apkFile = new File(filePath);
    Uri uri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      uri = FileProvider.getUriForFile(c, authority, apkFile);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      uri = Uri.fromFile(new File(filePath));
    }
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    return intent;
  }

  public static void installApk(Context c, String filePath, String authority) {
    Intent intent = createInstallIntent(c, filePath, authority);
    // If no activity handles the intent, nothing happens instead of startActivity throwing
    // ActivityNotFoundException.
    if (intent.resolveActivity(c.getPackageManager()) != null) {
      c.startActivity(intent);
    }
  }

  public static String getApkPackageName(Context c, File apkFile) {
    PackageInfo info = c.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_META_DATA);
    // Null when the archive cannot be parsed.
    return info == null ? null : info.packageName;
  }
}
