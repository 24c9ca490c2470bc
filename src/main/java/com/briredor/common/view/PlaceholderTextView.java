package com.briredor.common.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.briredor.R;
import com.briredor.util.DensityUtils;

/**
 * The centred grey text a list shows when it has nothing ("no data"), made in code for
 * BaseQuickAdapter.setEmptyView. It comes with layout params (full width, wrap height) and vertical
 * padding, which callers may change.
 */
public class PlaceholderTextView extends AppCompatTextView {

    public PlaceholderTextView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        int padding = DensityUtils.dipToPx(48f);
        setPadding(0, padding, 0, padding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setTextColor(ContextCompat.getColor(context, R.color.text_hint));
    }
}
