/*
 * Builds a centered row holding a progress bar and, once text is set, a text view beside it. The
 * constructor reads width, height, text, color and size from styled attributes at indexes 4, 0, 1,
 * 2 and 3. It applies each value only when it is non-zero or non-empty. Text color and size are
 * kept in fields, so values set before the text view exists are applied when ensureTextView
 * creates it. show and hide switch between VISIBLE and GONE.
 */
package com.briredor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briredor.Attrs;
import com.briredor.R;

/**
 * A container which consist of a ProgressBar and a TextView.
 * An optional loading message is shown on the right side of the ProgressBar.
 */
public class ContentLoadingView extends LinearLayout {
  private ProgressBar progressBar;
  private TextView loadingTextView;
  /**
   * A placeholder only; loadingTextColorSet decides whether it is used, since -1 is itself a valid
   * opaque white color.
   */
  private int loadingTextColor = -1;
  private boolean loadingTextColorSet;
  /**
   * -1 means unset; ensureTextView applies any value of 0 or more, in pixels.
   */
  private float loadingTextSize = -1;

  public ContentLoadingView(Context context) {
    this(context, null);
  }

  public ContentLoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setGravity(Gravity.CENTER);

    //noinspection ConstantConditions
    progressBar = (ProgressBar) LayoutInflater.from(context)
        .inflate(R.layout.content_loading_progress_bar, this, false);
    addView(progressBar);

    final TypedArray a = context
        .obtainStyledAttributes(attrs, Attrs.Styleable.ContentLoadingView);
    //Loading width
    int loadingWidth = a
        .getDimensionPixelSize(4,
            0);
    if (loadingWidth > 0) {
      setLoadingWidth(loadingWidth);
    }

    //Loading height
    int loadingHeight = a
        .getDimensionPixelSize(0,
            0);
    if (loadingHeight > 0) {
      setLoadingHeight(loadingHeight);
    }

    //Loading text
    String loadingText = a
        .getString(1);
    if (!TextUtils.isEmpty(loadingText)) {
      setLoadingText(loadingText);
    }

    //Loading text color
    int loadingTextColor = a
        .getColor(2, 0);
    // A color attribute of 0, fully transparent, is treated as not set.
    if (loadingTextColor != 0) {
      setLoadingTextColor(loadingTextColor);
    }

    //Loading text size
    float loadingTextSize = a
        .getDimensionPixelSize(3, 0);
    if (loadingTextSize > 0) {
      setLoadingTextRawSize(loadingTextSize);
    }
    a.recycle();
  }

  public void setLoadingWidth(int width) {
    // Only one dimension changes and the other keeps its inflated value; setting the params again
    // triggers a new layout.
    LinearLayout.LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
    lp.width = width;
    progressBar.setLayoutParams(lp);
  }

  public void setLoadingHeight(int height) {
    LinearLayout.LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
    lp.height = height;
    progressBar.setLayoutParams(lp);
  }

  public void setLoadingText(CharSequence text) {
    ensureTextView();
    loadingTextView.setText(text);
  }

  public void setLoadingTextColor(int color) {
    loadingTextColor = color;
    loadingTextColorSet = true;
    if (loadingTextView != null) {
      loadingTextView.setTextColor(color);
    }
  }

  public void setLoadingTextSize(float sp) {
    // Converts sp to pixels with the display metrics; for example, 14sp at a scaled density of 2
    // becomes 28px.
    float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
        sp,
        getResources().getDisplayMetrics());
    setLoadingTextRawSize(size);
  }

  /**
   * Lazy-creates the TextView.
   */
  private void ensureTextView() {
    if (loadingTextView != null) {
      return;
    }
    loadingTextView = new TextView(getContext());
    LinearLayout.LayoutParams lp = new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // An 8dp gap from the progress bar, which is 24px at density 3.
    lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
        getResources().getDisplayMetrics());
    loadingTextView.setLayoutParams(lp);
    if (loadingTextColorSet) {
      loadingTextView.setTextColor(loadingTextColor);
    }
    if (loadingTextSize >= 0) {
      loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
    }
    addView(loadingTextView);
  }

  private void setLoadingTextRawSize(float px) {
    loadingTextSize = px;
    if (loadingTextView != null) {
      loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
  }

  public boolean isLoadingVisible() {
    // INVISIBLE and GONE both count as not showing.
    return getVisibility() == VISIBLE;
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  public void hide() {
    // GONE also releases the space the view took in its parent.
    setVisibility(GONE);
  }
}
