/*
 * A RecyclerView whose onTouchEvent always returns false, so it never consumes touch events
 * itself. Interception is left to RecyclerView.
 */
package com.briredor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoTouchRecyclerView extends RecyclerView {
  public NoTouchRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent e) {
    return false;
  }
}
