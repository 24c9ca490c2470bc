/*
 * Measures and deletes the app's cache folders: the internal cache, the external cache and the
 * external Pictures files folder. The external folders are counted only when shared storage
 * reports mounted, and Pictures is deleted only in that state. Sizes and deletions are delegated
 * to FileUtils.
 */
package com.briredor.app;

import android.content.Context;
import android.os.Environment;

import com.briredor.util.FileUtils;

import java.io.File;

public class CacheUtils {

    public static long getCacheSize() {
        Context context = AppContext.getContext();
        String state = "";
        try {
            // If the storage query throws a NullPointerException, state stays "" and the external
            // folders are left out.
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignored) {

        }
        long cacheSize = 0;
        // Only in this branch are the external cache and Pictures sizes added; the internal cache
        // is always counted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File externalCacheDir = context.getExternalCacheDir();
            cacheSize += FileUtils.getFileSize(externalCacheDir);
            File picturesCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            cacheSize += FileUtils.getFileSize(picturesCacheDir);
        }
        File internalCacheDir = context.getCacheDir();
        cacheSize += FileUtils.getFileSize(internalCacheDir);
        return cacheSize;
    }

    public static void clearCache() {
        Context context = AppContext.getContext();
        // The external cache is passed on whatever its mount state, unlike Pictures, which
        // clearPicturesCache checks before deleting.
        FileUtils.deleteFile(context.getCacheDir());
        FileUtils.deleteFile(context.getExternalCacheDir());
        clearPicturesCache();
    }

    public static void clearPicturesCache() {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignored) {

        }
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            FileUtils.deleteFile(AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        }
    }
}
