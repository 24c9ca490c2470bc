/*
 * An AppBarLayout behavior whose onInterceptTouchEvent always returns false, by way of
 * shouldInterceptTouch. The CoordinatorLayout therefore never has the behavior intercept touches
 * on the app bar.
 */
package com.briredor.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollBehavior extends AppBarLayout.Behavior {
  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
    return shouldInterceptTouch(parent, (AppBarLayout)child, ev);
  }

  public NoScrollBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Always false; onInterceptTouchEvent returns whatever this returns.
   */
  public boolean shouldInterceptTouch(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
    return false;
  }
}
