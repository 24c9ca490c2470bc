/*
 * A labelled single-line text field: a label on the left and a borderless EditText filling the
 * rest of the row. The constructor applies the styled attributes through the public setters, and
 * absent or zero values leave the platform defaults. It also combines optional digits and
 * max-length restrictions into input filters. The field's state is saved in the view's own Bundle,
 * because the child EditText has no id.
 */
package com.briredor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briredor.res.Styleable;
import com.briredor.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An option view with a label for writing info
 */

public class InfoInputView extends LinearLayout {
  private TextView labelView;
  private EditText editView;

  public InfoInputView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setGravity(Gravity.CENTER_VERTICAL);

    int padding = DensityUtils.dipToPx(16);
    setPadding(padding, 0, padding, 0);

    labelView = new TextView(context);
    labelView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    addView(labelView);

    editView = new EditText(context);
    // Takes the space left after the label.
    editView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    editView.setSingleLine();
    // Removing the background drops the EditText's default underline, so the field blends into the
    // row.
    editView.setBackground(null);
    addView(editView);

    TypedArray a = context.obtainStyledAttributes(attrs, Styleable.InfoInputView);

    // A color of 0 and a size of 0 both count as unset.
    int textColor = a.getColor(10, 0);
    if (textColor != 0) {
      setTextColor(textColor);
    }
    float textRawSize = a.getDimensionPixelSize(11, 0);
    if (textRawSize > 0) {
      setTextRawSize(textRawSize);
    }
    String label = a.getString(7);
    if (!TextUtils.isEmpty(label)) {
      setLabel(label);
    }
    int labelTextColor = a.getColor(8, 0);
    if (labelTextColor != 0) {
      setLabelTextColor(labelTextColor);
    }
    float labelTextRawSize = a.getDimensionPixelSize(9, 0);
    if (labelTextRawSize > 0) {
      setLabelTextRawSize(labelTextRawSize);
    }
    String hint = a.getString(5);
    if (!TextUtils.isEmpty(hint)) {
      setHint(hint);
    }
    int hintTextColor = a.getColor(6, 0);
    if (hintTextColor != 0) {
      setHintTextColor(hintTextColor);
    }
    // Defaults to true, which aligns the text to the end of the field.
    boolean cursorAtEnd = a.getBoolean(4, true);
    setCursorAtEnd(cursorAtEnd);
    // Defaults to 16sp converted to pixels. It becomes the label's right margin, which is the gap
    // between label and field.
    int contentPadding = a.getDimensionPixelSize(3, DensityUtils.spToPx(16));
    setContentPadding(contentPadding);
    // -1 marks the attribute as absent, so the EditText keeps its own input type.
    int inputType = a.getInt(2, -1);
    if (inputType != -1) {
      setInputType(inputType);
    }

    // Both restrictions apply together. Digits "0123456789" with max length 11 accept only those
    // characters, up to 11 of them. setFilters replaces the EditText's filters, so it is called
    // only when at least one restriction is given.
    List<InputFilter> filters = new ArrayList<>();

    CharSequence digits = a.getText(1);
    if (digits != null) {
      filters.add(DigitsKeyListener.getInstance(digits.toString()));
    }

    int maxLength = a.getInt(0, -1);
    if (maxLength != -1) {
      filters.add(new InputFilter.LengthFilter(maxLength));
    }

    if (!filters.isEmpty()) {
      editView.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    a.recycle();
  }

  public void setLabel(CharSequence label) {
    labelView.setText(label);
  }

  public void setLabelTextColor(int color) {
    labelView.setTextColor(color);
  }

  public void setLabelTextSize(float size) {
    setLabelTextRawSize(DensityUtils.spToPx(size));
  }

  private void setLabelTextRawSize(float rawSize) {
    labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawSize);
  }

  public void setHint(CharSequence hint) {
    editView.setHint(hint);
  }

  public void setHintTextColor(int color) {
    editView.setHintTextColor(color);
  }

  public void setTextColor(int color) {
    editView.setTextColor(color);
  }

  public void setTextSize(float size) {
    setTextRawSize(DensityUtils.spToPx(size));
  }

  private void setTextRawSize(float rawSize) {
    editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawSize);
  }

  public void setCursorAtEnd(boolean cursorAtEnd) {
    if (cursorAtEnd) {
      editView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    } else {
      editView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }
  }

  /**
   * The padding is stored as the label's right margin, not as padding on the field.
   */
  public void setContentPadding(int padding) {
    LayoutParams lp = (LayoutParams)labelView.getLayoutParams();
    lp.rightMargin = padding;
    labelView.setLayoutParams(lp);
  }

  public void setInputType(int inputType) {
    editView.setInputType(inputType);
  }

  public void setText(CharSequence text) {
    editView.setText(text);
  }

  /**
   * Returns a String copy of the current text, not the live Editable.
   */
  public String getText() {
    return editView.getText().toString();
  }

  public EditText getEditView() {
    return editView;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    Bundle bundle = (Bundle)state;
    super.onRestoreInstanceState(bundle.getParcelable("base_state"));
    editView.onRestoreInstanceState(bundle.getParcelable("edit_view_state"));
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    Parcelable baseState = super.onSaveInstanceState();
    Parcelable editViewState = editView.onSaveInstanceState();
    bundle.putParcelable("base_state", baseState);
    bundle.putParcelable("edit_view_state", editViewState);

    return bundle;
  }
}
