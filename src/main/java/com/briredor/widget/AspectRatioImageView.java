/*
 * Sizes an image view from a width-to-height ratio when one side is fixed exactly by its parent.
 * The ratio and the widthBased flag come from styled attributes at indexes 0 and 1. A ratio of 0
 * leaves measurement to the normal image view logic. In portrait, or when widthBased is false, the
 * exact width sets the height; in landscape with widthBased true, the exact height sets the width.
 */
package com.briredor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.briredor.Attrs;
import com.briredor.util.OrientationUtils;

public class AspectRatioImageView extends AppCompatImageView {

  /**
   * Width divided by height; 0 turns the ratio off.
   */
  private float aspectRatio;

  private boolean widthBased;

  public AspectRatioImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, Attrs.Styleable.AspectRatioImageView);
    float aspectRatio = a.getFloat(0, 0f);
    if (a.hasValue(1)) {
      widthBased = a.getBoolean(1,
          false);
    }
    a.recycle();
    setAspectRatio(aspectRatio);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    boolean aspectRatioApplied = false;
    if (aspectRatio != 0) {
      int widthMeasureMode;
      if (OrientationUtils.isPortrait(getResources()) || !widthBased) {
        widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMeasureMode != MeasureSpec.UNSPECIFIED
            && widthMeasureMode == MeasureSpec.EXACTLY) {
          int specWidth = MeasureSpec.getSize(widthMeasureSpec);
          // Example: an exact width of 1080 with ratio 1.5 gives height 720; the cast truncates
          // any fraction.
          int adjustedHeight = (int) (specWidth / aspectRatio);
          setMeasuredDimension(specWidth, adjustedHeight);
          aspectRatioApplied = true;
        }
      } else {
        widthMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMeasureMode != MeasureSpec.UNSPECIFIED
            && widthMeasureMode == MeasureSpec.EXACTLY) {
          int specHeight = MeasureSpec.getSize(heightMeasureSpec);
          // Example: an exact height of 600 with ratio 1.5 gives width 900.
          int adjustedWidth = (int) (specHeight * aspectRatio);
          setMeasuredDimension(adjustedWidth, specHeight);
          aspectRatioApplied = true;
        }
      }
    }

    // Reached when no ratio is set or the driving side is not EXACTLY, for example under
    // wrap_content.
    if (!aspectRatioApplied) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
    // Only redraws; the new ratio is used on the next measure pass.
    invalidate();
  }
}
