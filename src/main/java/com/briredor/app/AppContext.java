/*
 * Holds the application Context in a static field and builds on it all the app-wide helpers: named
 * preference files, package version lookups, device identifiers, the external app folder and the
 * app label. init must run first, because every other method reads the stored context, and it also
 * sets up the database, the logged-in user and the downloader in that order. Version code and
 * first-install flags are kept in the "app_info" preferences so later launches can compare against
 * them.
 */
package com.briredor.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.briredor.download.DownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Only XWApplication calls this, and only in the main process; other processes keep a null
     * context.
     */
    static void init(Application application) {
        context = application;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // DbManager must come before UserManager, since UserManager.init reads the DAO session
        // that DbManager creates.
        DbManager.init();
        UserManager.init();
        DownloadManager.initDownloader();
    }

    public static Context getContext() {
        return context;
    }

    private static boolean firstRunTaken = false;

    // 返回之前的标记值，并将其置为已取用
    public static boolean takeFirstRun() {
        // The first call in a process yields true and every later one false; nothing is persisted,
        // so a new process starts at true again.
        boolean firstRun = !firstRunTaken;
        firstRunTaken = true;
        return firstRun;
    }

    /**
     * Fails with a NullPointerException if called before init has stored the context.
     */
    public static SharedPreferences getSharedPreferences2(String name, int mode) {
        return getContext().getSharedPreferences(name, mode);
    }

    /**
     * 获取手机应用版本号
     */
    public static String getVersionName() {
        //获取包管理者
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            //获取包信息
            String versionName;
            // On lookup failure this method returns "" and the next one returns 0 instead of
            // throwing.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            //获取当前应用版本号
            versionName = packageInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode() {
        //获取包管理者
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            //获取包信息
            int versionCode;
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            //获取当前应用版本号
            versionCode = packageInfo.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null if the file is empty (readLine gives null on an empty file). Where the file cannot be
     * read (a host that gives the process no /proc entry), the platform's name of this process (API 28+).
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // String.trim drops every leading and trailing character at or below U+0020, which
                // removes the NUL terminators that cmdline places after the name.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when reading the file threw; below API 28 the result is then null, which
        // the caller treats as not the main process.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
    }

    private static SharedPreferences getAppInfoPrefs() {
        return getSharedPreferences2("app_info", Context.MODE_PRIVATE);
    }

    /**
     * The stored code defaults to 0, so a fresh install with versionCode 5 reads as upgraded until
     * saveVersionCode stores 5; after an update to 6 it reads as upgraded again.
     */
    public static boolean isVersionUpgraded() {
        return getAppInfoPrefs().getInt("version_code", 0) < getVersionCode();
    }

    public static void saveVersionCode() {
        getAppInfoPrefs().edit().putInt("version_code", getVersionCode()).apply();
    }

    /**
     * Stays true until markInstalled writes false.
     */
    public static boolean isFirstInstall() {
        return getAppInfoPrefs().getBoolean("first_install", true);
    }

    public static void markInstalled() {
        getAppInfoPrefs().edit().putBoolean("first_install", false).apply();
    }

    /**
     * 获取设备ID：IMEI =deviceID
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        // Without the READ_PHONE_STATE permission or a telephony service the initial "" is
        // returned, and an empty result from the service is also turned into "".
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                return "";
            }
        }
        return deviceId;
    }

    /**
     * 获取用户识别码（IMSI）
     */
    @SuppressLint("HardwareIds")
    public static String getSubscriberId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = "";
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            subscriberId = telephonyManager.getSubscriberId();
            if (TextUtils.isEmpty(subscriberId)) {
                return "";
            }
        }
        return subscriberId;
    }

    /**
     * 获取手机Mac地址
     */
    @SuppressLint({"WifiManagerPotentialLeak", "HardwareIds"})
    public static String getMacAddress2() {
        // When the Wi-Fi service is missing or reports no MAC address, "" is returned rather than
        // null.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress;
        if (wifi != null) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            if (macAddress == null) {
                return "";
            }
        } else {
            macAddress = "";
        }
        return macAddress;
    }

    /**
     * 获取手机型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取外部存储上的应用目录
     */
    public static File getExternalAppDir() {
        // A NullPointerException from the storage query leaves state as "", which counts as not
        // mounted, so the method returns null.
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignored) {

        }
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdCard = Environment.getExternalStorageDirectory();
            // The folder is created on first use; the directory is returned even if mkdirs did not
            // succeed.
            File dir = new File(sdCard, "Xiangwan");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        return null;
    }

    /**
     * 获取应用名称
     */
    public static CharSequence getAppLabel() {
        ApplicationInfo applicationInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationInfo = null;
        }
        // Falls back to "" when the package lookup fails or no label loads, so callers never
        // receive null.
        CharSequence label = applicationInfo == null ? null : applicationInfo.loadLabel(packageManager);
        return label == null ? "" : label;
    }
}
