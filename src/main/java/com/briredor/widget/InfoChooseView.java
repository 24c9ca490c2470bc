/*
 * A labelled, single-choice option row: a label followed by radio buttons that wrap onto new
 * lines, one button per item. The buttons are not in a RadioGroup. Instead the view listens to
 * every button and, in onCheckedChanged, unchecks the previously checked index, records the new
 * one and reports the item's text to the listener. The items list and the container's children
 * share indices, so index i of items is always the text of child i. Because the buttons have no
 * ids, the view saves and restores the item list and each button's state itself, in one Bundle.
 */
package com.briredor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.briredor.res.Styleable;
import com.briredor.util.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An option view with a flex layout for choosing info
 */

public class InfoChooseView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
  /**
   * Called with the item's text whenever a button becomes checked, whether by a tap, by
   * setCheckedItem or by a restored state.
   */
  public interface OnItemCheckedListener {
    void onItemChecked(CharSequence item);
  }

  private TextView labelView;
  private FlexboxLayout itemContainer;

  /**
   * Parallel to itemContainer's children; only setItems changes it, and it clears and refills both
   * together.
   */
  private List<CharSequence> items = new ArrayList<>();
  /**
   * Position of the checked child in itemContainer, or -1 while nothing is checked.
   */
  private int checkedIndex = -1;

  /**
   * Button drawable given to each new RadioButton; 0 keeps the platform default.
   */
  private int buttonDrawableRes;

  private OnItemCheckedListener listener;

  public InfoChooseView(Context context, AttributeSet attrs) {
    super(context, attrs);

    int padding = DensityUtils.dipToPx(16);
    setPadding(padding, 0, padding, 0);

    labelView = new TextView(context);
    // The label uses the view's minimum height when one is set, so it lines up with the buttons,
    // which setItems gives the same height.
    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
        getMinimumHeight() > 0 ? getMinimumHeight() : LayoutParams.WRAP_CONTENT);
    lp.rightMargin = DensityUtils.dipToPx(16);
    labelView.setLayoutParams(lp);
    labelView.setGravity(Gravity.CENTER_VERTICAL);
    addView(labelView);

    itemContainer = new FlexboxLayout(context);
    itemContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    itemContainer.setFlexWrap(FlexWrap.WRAP);

    // A transparent 16dp ShapeDrawable, shown only between children, leaves 16dp gaps between
    // neighbouring buttons and between wrapped lines without drawing anything.
    ShapeDrawable dividerDrawable = new ShapeDrawable();
    int dividerSize = DensityUtils.dipToPx(16);
    dividerDrawable.setIntrinsicWidth(dividerSize);
    dividerDrawable.setIntrinsicHeight(dividerSize);
    dividerDrawable.getPaint().setColor(Color.TRANSPARENT);
    itemContainer.setDividerDrawable(dividerDrawable);
    itemContainer.setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE);
    addView(itemContainer);

    // Attributes are read by index; a 0 color, a 0 size or an empty label counts as unset and
    // leaves the default.
    TypedArray a = context.obtainStyledAttributes(attrs, Styleable.InfoChooseView);
    String label = a.getString(3);
    if (!TextUtils.isEmpty(label)) {
      setLabel(label);
    }
    int labelTextColor = a.getColor(4, 0);
    if (labelTextColor != 0) {
      setLabelTextColor(labelTextColor);
    }
    float labelTextRawSize = a.getDimensionPixelSize(5, 0);
    if (labelTextRawSize > 0) {
      setLabelTextRawSize(labelTextRawSize);
    }
    // Read before setItems because setItems applies it while creating each button.
    buttonDrawableRes = a.getResourceId(1, 0);
    CharSequence[] items = a.getTextArray(0);
    if (items != null) {
      setItems(items);
    }
    setJustifyContent(a.getInt(2, JustifyContent.FLEX_START));
    a.recycle();
  }

  public void setLabel(CharSequence label) {
    labelView.setText(label);
  }

  public void setLabelTextColor(int color) {
    labelView.setTextColor(color);
  }

  public void setLabelTextSize(float size) {
    // The sp value is converted to pixels and then applied with the pixel unit, so it is scaled
    // exactly once.
    setLabelTextRawSize(DensityUtils.spToPx(size));
  }

  private void setLabelTextRawSize(float rawSize) {
    labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawSize);
  }

  private void setItems(CharSequence[] items) {
    setItems(Arrays.asList(items));
  }

  /**
   * Rebuilds every button from scratch and leaves checkedIndex untouched. Each button is
   * single-line, takes the minimum height if one is set, gets the custom drawable if any, and
   * reports to this view.
   */
  private void setItems(List<CharSequence> items) {
    this.items.clear();
    itemContainer.removeAllViews();
    this.items.addAll(items);
    for (CharSequence item : this.items) {
      RadioButton radioButton = new RadioButton(getContext());
      radioButton.setText(item);
      radioButton.setSingleLine();
      if (getMinimumHeight() > 0) {
        radioButton.setLayoutParams(new FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getMinimumHeight()));
      }
      if (buttonDrawableRes != 0) {
        radioButton.setButtonDrawable(buttonDrawableRes);
      }
      radioButton.setOnCheckedChangeListener(this);
      itemContainer.addView(radioButton);
    }
  }

  public void setOnCheckedChangeListener(OnItemCheckedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (!isChecked) {
      return;
    }
    if (checkedIndex != -1) {
      CompoundButton compoundButton = (CompoundButton)itemContainer.getChildAt(checkedIndex);
      compoundButton.setChecked(false);
    }
    for (int i = itemContainer.getChildCount() - 1; i >= 0; i--) {
      if (itemContainer.getChildAt(i) == buttonView) {
        checkedIndex = i;
        if (listener != null) {
          listener.onItemChecked(items.get(checkedIndex));
        }
        break;
      }
    }
  }

  /**
   * Returns null while nothing is checked.
   */
  public CharSequence getCheckedItem() {
    return checkedIndex != -1 ? items.get(checkedIndex) : null;
  }

  /**
   * Compares text with TextUtils.equals and checks the first match. RadioButton.toggle only ever
   * checks, so an item that is already checked stays as it is and fires no callback. A text that
   * matches no item changes nothing.
   */
  public void setCheckedItem(CharSequence item) {
    for (int i = 0; i < items.size(); i++) {
      if (TextUtils.equals(item, items.get(i))) {
        RadioButton radioButton = (RadioButton)itemContainer.getChildAt(i);
        radioButton.toggle();
        break;
      }
    }
  }

  public void setJustifyContent(int justifyContent) {
    itemContainer.setJustifyContent(justifyContent);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    Bundle bundle = (Bundle)state;
    super.onRestoreInstanceState(bundle.getParcelable("base_state"));
    setItems(bundle.getCharSequenceArrayList("items"));
    Parcelable[] radioButtonStates = bundle.getParcelableArray("radio_button_states");
    if (radioButtonStates != null) {
      for (int i = 0; i < radioButtonStates.length; i++) {
        RadioButton radioButton = (RadioButton)itemContainer.getChildAt(i);
        radioButton.onRestoreInstanceState(radioButtonStates[i]);
      }
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("base_state", super.onSaveInstanceState());
    bundle.putCharSequenceArrayList("items", (ArrayList<CharSequence>)items);
    Parcelable[] radioButtonStates = new Parcelable[items.size()];

    for (int i = 0; i < items.size(); i++) {
      RadioButton radioButton = (RadioButton)itemContainer.getChildAt(i);
      radioButtonStates[i] = radioButton.onSaveInstanceState();
    }

    bundle.putParcelableArray("radio_button_states", radioButtonStates);

    return bundle;
  }
}
