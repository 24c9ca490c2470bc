/*
 * An item decoration that gives every item the same fixed pixel insets on all four sides.
 * Neighbouring insets add up: bottom 8 plus top 8 leaves a 16 pixel gap between two items.
 */
package com.briredor.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
  private int left;
  private int top;
  private int right;
  private int bottom;

  public SpacingItemDecoration(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.left = left;
    outRect.top = top;
    outRect.right = right;
    outRect.bottom = bottom;
  }
}
