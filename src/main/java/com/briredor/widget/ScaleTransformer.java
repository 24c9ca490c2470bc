/*
 * A page transformer for a banner. It scales each page by 1 minus about 0.2 times the distance
 * from the centre and keeps alpha at 1. Example: position -0.5 gives a scale of about 0.9.
 */
package com.briredor.widget;

import android.view.View;

import com.youth.banner.transformer.ABaseTransformer;

public final class ScaleTransformer extends ABaseTransformer {
  private final float minScale;
  private final float minAlpha;

  public ScaleTransformer() {
    minScale = 0.8f;
    minAlpha = 0.5f;
  }

  @Override
  protected void onTransform(View view, float position) {
    float scaleFactor = (position < 0) ? (1.0f + 0.19999999f * position)
        : (1.0f - 0.19999999f * position);
    int direction = position < 0 ? -1 : (position == 0.0 ? 0 : 1);

    // Pages on the left pivot on their right edge and the rest on their left, so each page shrinks
    // toward the centre page.
    if (position < 0) {
      view.setPivotX(view.getWidth());
      view.setPivotY(view.getHeight() / 2);
    } else {
      view.setPivotX(0);
      view.setPivotY(view.getHeight() / 2);
    }

    view.setScaleX(scaleFactor);
    view.setScaleY(scaleFactor);

    // Alpha
    view.setAlpha(1.0F);
  }

  @Override
  protected boolean isPagingEnabled() {
    return true;
  }
}
