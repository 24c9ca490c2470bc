/* Stand-in for ExpandTextView 1.0.3 (com.hymane.expandtextview, not served): the members this app calls, written from its callers. */
package com.hymane.expandtextview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text block that shows at most {@link #COLLAPSED_LINES} lines (ending in an ellipsis) and, when
 * the text is longer, a "展开" (expand) line under it; tapping the block shows the whole text and
 * turns the line into "收起" (collapse), tapping again folds it back.
 */
public class ExpandTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private final TextView contentView;
    private final TextView toggleView;
    private boolean collapsed = true;
    private boolean measureAgain = true;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#666666"));
        contentView.setLineSpacing(0, 1.2f);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextColor(Color.parseColor("#999999"));
        toggleView.setGravity(Gravity.CENTER);
        toggleView.setVisibility(GONE);
        addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    /** Shows a new text, folded. */
    public void setContent(String content) {
        collapsed = true;
        measureAgain = true;
        contentView.setText(content);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (toggleView.getVisibility() != VISIBLE) {
            return;
        }
        collapsed = !collapsed;
        applyState();
    }

    private void applyState() {
        contentView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        toggleView.setText(collapsed ? "展开" : "收起");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureAgain) {
            // Measure the whole text once to learn whether it needs folding at this width.
            measureAgain = false;
            toggleView.setVisibility(GONE);
            contentView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (contentView.getLineCount() > COLLAPSED_LINES) {
                toggleView.setVisibility(VISIBLE);
                applyState();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
