/*
 * Builds the row's three children in code, in the order label, info, icon, then fills them from
 * the XML attributes through the same setters callers use later. The info view takes the width
 * left over by the label and the icon.
 */
package com.briredor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briredor.R;
import com.briredor.res.Styleable;
import com.briredor.util.DensityUtils;

/**
 * A clickable settings-style row: a label on the left, an info text on the right and a forward
 * icon at the end. XML: app:label, app:info, app:forwardIcon (a forward arrow by default).
 */
public class InfoButton extends LinearLayout {

    private TextView labelView;
    private TextView infoView;
    private ImageView forwardView;

    /**
     * With null attributes, nothing is read from XML, so the label and info start empty and the
     * default forward icon is shown.
     */
    public InfoButton(Context context) {
        this(context, null);
    }

    public InfoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // The same 16dp is used for the side padding and for the gap between the label and the
        // info text.
        int padding = DensityUtils.dipToPx(16);
        setPadding(padding, 0, padding, 0);

        labelView = new TextView(context);
        labelView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        addView(labelView);

        infoView = new TextView(context);
        // A width of 0 with weight 1 makes the info view fill the space the label and icon leave.
        // A long info text stays on one line and is cut with an ellipsis at its end instead of
        // pushing the icon out.
        LayoutParams infoParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        infoParams.leftMargin = padding;
        infoView.setLayoutParams(infoParams);
        infoView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        infoView.setSingleLine();
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        infoView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        addView(infoView);

        forwardView = new ImageView(context);
        LayoutParams forwardParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forwardParams.leftMargin = DensityUtils.dipToPx(8);
        forwardView.setLayoutParams(forwardParams);
        addView(forwardView);

        // getText returns null for an absent attribute, and the TextView then shows empty text.
        // The drawable is read before recycle, because the TypedArray must not be used after that
        // call.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.InfoButton);
        setLabel(a.getText(R.styleable.InfoButton_label));
        setInfo(a.getText(R.styleable.InfoButton_info));
        Drawable forwardIcon = a.getDrawable(R.styleable.InfoButton_forwardIcon);
        a.recycle();
        // The default arrow is used only when app:forwardIcon is absent.
        setForwardIcon(forwardIcon != null ? forwardIcon
                : ContextCompat.getDrawable(context, R.drawable.uibase_ic_forward));
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    public void setInfo(CharSequence info) {
        infoView.setText(info);
    }

    /**
     * The info text shown on the right ("" when none).
     */
    public String getInfo() {
        return infoView.getText().toString();
    }

    public void setForwardIcon(Drawable icon) {
        forwardView.setImageDrawable(icon);
    }
}
