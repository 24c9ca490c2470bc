package com.briredor.util;

import android.util.Log;

public class LogUtil {

  /** Debug-level log line. */
  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  /** Info-level log line. */
  public static void log(String tag, String msg) {
    Log.i(tag, msg);
  }
}
