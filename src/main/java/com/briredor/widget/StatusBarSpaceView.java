/*
 * A view that stands in for the status bar's height. On Lollipop and later, when the window has
 * both LAYOUT_STABLE and LAYOUT_FULLSCREEN set, it takes the width it is offered and the system
 * status bar height. Otherwise it measures 0 by 0.
 */
package com.briredor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view taking the place of status bar
 */

public class StatusBarSpaceView extends View {
  public StatusBarSpaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 0;
    int height = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        && (getWindowSystemUiVisibility() & (SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN))
        == (SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) {
      Resources resources = Resources.getSystem();
      // The height comes from the platform's status_bar_height dimension. If that id is not found,
      // the view stays at 0 by 0.
      int id = resources.getIdentifier("status_bar_height", "dimen", "android");
      if (id > 0) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = resources.getDimensionPixelSize(id);
      }
    }
    setMeasuredDimension(width, height);
  }
}
