/*
 * Gives an image view a height that follows its drawable's proportions at the width it is given,
 * by turning the height spec into an exact value before normal measurement.
 */
package com.briredor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AutoHeightImageView
    extends AppCompatImageView {

  public AutoHeightImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
    final Drawable d = getDrawable();
    if (d != null) {
      final int width = MeasureSpec.getSize(widthMeasureSpec);
      if (width > 0) {
        // Scales the intrinsic height by width over intrinsic width. For example, a 200x100
        // drawable at width 1000 gives 100 / (200 / 1000) = 500. With no drawable or a zero width,
        // the height spec passes through unchanged.
        final int height = (int) (d.getIntrinsicHeight() / (d.getIntrinsicWidth() * 1.0f / width));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
            height, MeasureSpec.EXACTLY);
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
  }
}
