package com.briredor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briredor.R;

/**
 * An EditText with a clear drawable. When a not empty EditText is focused,
 * the clear drawable will appear on right side of it. You can erase the content
 * by clicking on the drawable.
 * We apply an strategy to keep the clear drawable visibility: When focus change,
 * it depends on {@link #hasFocus} field. When text changed, it depends on the
 * string length of the EditText.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher,
    View.OnFocusChangeListener {

  private Drawable clearDrawable;

  private boolean hasFocus;

  public ClearEditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    initClearDrawable();
  }

  private void initClearDrawable() {
    //Use the right CompoundDrawable as clear drawable
    clearDrawable = getCompoundDrawables()[2];
    if (clearDrawable == null) {
      //Use default clear drawable if without
      clearDrawable = getResources().getDrawable(R.drawable.ic_edit_frame_clear);
    }
    clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable
        .getIntrinsicHeight());

    setOnFocusChangeListener(this);
    addTextChangedListener(this);

    //Clear drawable is initialized to not shown by default
    setDrawableVisible(false);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
      // Check if clear drawable touched
      int clearDrawableLeftBound = getWidth() - getTotalPaddingRight() + getPaddingRight();
      int clearDrawableRightBound = getWidth();
      if (event.getX() > clearDrawableLeftBound && event.getX() < clearDrawableRightBound) {
        setText("");
      }
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    this.hasFocus = hasFocus;
    if (hasFocus) {
      setDrawableVisible(getText().length() > 0);
    } else {
      setDrawableVisible(false);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (hasFocus) {
      setDrawableVisible(s.length() > 0);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  protected void setDrawableVisible(boolean b) {
    Drawable rightDrawable;
    if (b) {
      rightDrawable = clearDrawable;
    } else {
      rightDrawable = null;
    }
    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
        rightDrawable, getCompoundDrawables()[3]);
  }
}
