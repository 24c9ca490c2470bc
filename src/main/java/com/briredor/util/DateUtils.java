/*
 * Formats Date or epoch-millisecond values with a caller-given SimpleDateFormat pattern in the
 * default locale, and parses strings back to milliseconds.
 */
package com.briredor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
  public static String format3(String format, Date dat) {
    // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
    return sdf.format(dat);
  }

  public static String format2(String format, long dat) {
    Date date = new Date();
    date.setTime(dat);
    return format3(format, date);
  }

  public static long parse(String format, String datestr) {
    SimpleDateFormat s = new SimpleDateFormat(format, Locale.getDefault());
    try {
      Date date = s.parse(datestr);
      return date.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // Reached only after a ParseException, so a bad string gives 0, the same value as the epoch
    // itself.
    return 0;
  }
}
