/*
 * Copies text to the system clipboard as a plain-text clip; the two-argument form uses a null
 * label.
 */
package com.briredor.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

  public static void copyText(Context cxt, CharSequence text) {
    copyText(cxt, null, text);
  }

  public static void copyText(Context context, CharSequence label, CharSequence text) {
    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    // A missing clipboard service makes the copy a silent no-op.
    if (cm != null) cm.setPrimaryClip(ClipData.newPlainText(label, text));
  }

}
