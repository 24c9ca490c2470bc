/*
 * Converts between dip, sp and pixels using the system Resources' display metrics, not any
 * Context's. Every result is cast to int, which drops the fraction.
 */
package com.briredor.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {

  public static int dipToPx(float dip) {
    return applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip);
  }

  public static int pxToDip(int pxValue) {
    float scale = Resources.getSystem().getDisplayMetrics().density;
    // Truncates toward zero: with density 3.0, 50 px gives 16 dip.
    return (int) (pxValue / scale);
  }

  public static int spToPx(float sp) {
    return applyDimension(TypedValue.COMPLEX_UNIT_SP, sp);
  }

  private static int applyDimension(int unit, float value) {
    // Also truncates: at density 2.0, 1.5 dip gives 3 px but 0.4 dip gives 0.
    return (int) TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
  }
}
