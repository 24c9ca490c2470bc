/*
 * Draws a divider after every child of a RecyclerView and reserves room for it. getItemOffsets
 * adds, to every item, a bottom inset of the drawable's intrinsic height (vertical) or a right
 * inset of its width (horizontal). onDraw then paints the drawable inside that reserved strip, at
 * the end of each child's decorated bounds. The drawable and orientation are fixed when the
 * decoration is built.
 */
package com.briredor.widget;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An {@link RecyclerView.ItemDecoration} that draws a divider for a
 * {@link RecyclerView} with a horizontal or vertical orientation.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
  /**
   * Reused for each child to avoid allocating a Rect on every frame.
   */
  private final Rect bounds = new Rect();
  private Drawable divider;
  private int orientation;

  public ListDividerDecoration(Drawable divider) {
    this(divider, LinearLayout.VERTICAL);
  }

  public ListDividerDecoration(Drawable divider, int orientation) {
    // Only LinearLayout.HORIZONTAL and VERTICAL are accepted; any other value throws
    // IllegalArgumentException.
    if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
      throw new IllegalArgumentException(
          "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
    }
    this.divider = divider;
    this.orientation = orientation;
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // Without a layout manager there are no laid-out children to decorate.
    if (parent.getLayoutManager() == null) {
      return;
    }
    if (orientation == LinearLayout.VERTICAL) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }

  @SuppressLint("NewApi")
  private void drawVertical(Canvas canvas, RecyclerView parent) {
    // save and restore keep the clip from affecting other drawing on the canvas.
    canvas.save();
    final int left;
    final int right;
    // When the list clips to its padding, dividers span only the padded area and are clipped to
    // it; otherwise they span the full width.
    if (parent.getClipToPadding()) {
      left = parent.getPaddingLeft();
      right = parent.getWidth() - parent.getPaddingRight();
      canvas.clipRect(left, parent.getPaddingTop(), right,
          parent.getHeight() - parent.getPaddingBottom());
    } else {
      left = 0;
      right = parent.getWidth();
    }

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      parent.getDecoratedBoundsWithMargins(child, bounds);
      // Adding the translation keeps the divider attached to a child while it animates. Example:
      // bounds.bottom 200, translationY 0 and a 2px drawable give a divider from 198 to 200.
      final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
      final int top = bottom - divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(canvas);
    }
    canvas.restore();
  }

  @SuppressLint("NewApi")
  private void drawHorizontal(Canvas canvas, RecyclerView parent) {
    canvas.save();
    final int top;
    final int bottom;
    if (parent.getClipToPadding()) {
      top = parent.getPaddingTop();
      bottom = parent.getHeight() - parent.getPaddingBottom();
      canvas.clipRect(parent.getPaddingLeft(), top,
          parent.getWidth() - parent.getPaddingRight(), bottom);
    } else {
      top = 0;
      bottom = parent.getHeight();
    }

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
      // Same as the vertical case, but along the x axis: the divider ends at the child's
      // translated right edge.
      final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
      final int left = right - divider.getIntrinsicWidth();
      divider.setBounds(left, top, right, bottom);
      divider.draw(canvas);
    }
    canvas.restore();
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    if (orientation == LinearLayout.VERTICAL) {
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }
}
