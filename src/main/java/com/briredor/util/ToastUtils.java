/*
 * Shows a Toast with a view built in code: a vertical LinearLayout with a rounded,
 * semi-transparent black background holding one white TextView. The toast is centered on screen
 * and lasts for the caller's duration.
 */
package com.briredor.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
  public static void showToast(Context context, CharSequence text, int duration) {
    Toast toast = new Toast(context);
    LinearLayout layout = new LinearLayout(context);
    layout.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    layout.setOrientation(LinearLayout.VERTICAL);

    GradientDrawable gradientDrawable = new GradientDrawable();
    // Alpha 178 of 255 makes the black background about 70% opaque.
    gradientDrawable.setAlpha(178);
    gradientDrawable.setColor(Color.BLACK);
    // Sizes come from DensityUtils, so they follow the system display density.
    gradientDrawable.setCornerRadius(DensityUtils.dipToPx(5));
    gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    layout.setBackground(gradientDrawable);

    TextView textView = new TextView(context);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.weight = 1.0f;
    // These margins give 24 dip of space on each side of the text and 15 dip above and below it,
    // inside the background.
    params.leftMargin = params.rightMargin = DensityUtils.dipToPx(24);//dp_24
    params.topMargin = params.bottomMargin = DensityUtils.dipToPx(15);//dp_15

    params.gravity = Gravity.CENTER_HORIZONTAL;
    textView.setLayoutParams(params);
    textView.setTextColor(Color.WHITE);
    textView.setText(text);
    layout.addView(textView);

    toast.setView(layout);
    toast.setDuration(duration);
    // CENTER with zero offsets puts the toast in the middle of the screen.
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }
}
