package com.briredor.util;

import java.io.File;

public class FileUtils {

  /**
   * Size in bytes of a file, or of everything under a directory. A null or missing file counts 0.
   */
  public static long getFileSize(File file) {
    if (file == null || !file.exists()) {
      return 0;
    }
    if (!file.isDirectory()) {
      return file.length();
    }
    long size = 0;
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        size += getFileSize(child);
      }
    }
    return size;
  }

  /**
   * Deletes a file, or a directory with everything under it. A null or missing file is ignored.
   */
  public static void deleteFile(File file) {
    if (file == null || !file.exists()) {
      return;
    }
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      if (children != null) {
        for (File child : children) {
          deleteFile(child);
        }
      }
    }
    file.delete();
  }
}
