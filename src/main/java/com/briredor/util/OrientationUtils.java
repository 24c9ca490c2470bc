/*
 * Reports whether the given Resources' current configuration is portrait; every other orientation
 * value yields false.
 */
package com.briredor.util;

import android.content.res.Configuration;
import android.content.res.Resources;

public class OrientationUtils {

  public static boolean isPortrait(Resources resources) {
    return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }
}
