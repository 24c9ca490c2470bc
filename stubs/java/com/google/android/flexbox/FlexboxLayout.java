/* Stand-in for flexbox 1.0.0 (not served): the members this app calls, written from its callers. */
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewGroup that puts its children side by side, left to right, and (with {@link FlexWrap#WRAP})
 * starts a new line when the next child does not fit. The free space of each line is spread by the
 * justify-content mode; the divider drawable, if shown, goes between children of a line (its
 * intrinsic width) and between lines (its intrinsic height).
 */
public class FlexboxLayout extends ViewGroup {

    public static final int SHOW_DIVIDER_NONE = 0;
    public static final int SHOW_DIVIDER_BEGINNING = 1;
    public static final int SHOW_DIVIDER_MIDDLE = 1 << 1;
    public static final int SHOW_DIVIDER_END = 1 << 2;

    private int flexWrap = FlexWrap.NOWRAP;
    private int justifyContent = JustifyContent.FLEX_START;
    private Drawable divider;
    private int showDivider = SHOW_DIVIDER_NONE;

    /** Child indexes of each line, filled by onMeasure and used by onLayout and drawing. */
    private final List<int[]> lines = new ArrayList<>();
    private final List<Integer> lineHeights = new ArrayList<>();

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlexWrap(int flexWrap) {
        if (this.flexWrap != flexWrap) {
            this.flexWrap = flexWrap;
            requestLayout();
        }
    }

    public void setJustifyContent(int justifyContent) {
        if (this.justifyContent != justifyContent) {
            this.justifyContent = justifyContent;
            requestLayout();
        }
    }

    public void setDividerDrawable(Drawable divider) {
        this.divider = divider;
        setWillNotDraw(divider == null);
        requestLayout();
    }

    public void setShowDivider(int showDivider) {
        if (this.showDivider != showDivider) {
            this.showDivider = showDivider;
            requestLayout();
        }
    }

    private int dividerWidth(int flag) {
        return divider != null && (showDivider & flag) != 0 ? Math.max(0, divider.getIntrinsicWidth()) : 0;
    }

    private int dividerHeight(int flag) {
        return divider != null && (showDivider & flag) != 0 ? Math.max(0, divider.getIntrinsicHeight()) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int available = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - paddingH;
        int between = dividerWidth(SHOW_DIVIDER_MIDDLE);
        int edges = dividerWidth(SHOW_DIVIDER_BEGINNING) + dividerWidth(SHOW_DIVIDER_END);

        lines.clear();
        lineHeights.clear();
        List<Integer> line = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int childState = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childState = combineMeasuredStates(childState, child.getMeasuredState());
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int needed = lineWidth + (line.isEmpty() ? edges : between) + width;
            // Wrapping happens only here; with NOWRAP a full line is never split and its children
            // are not shrunk to fit, so they can run past the right edge, unlike the library,
            // where children shrink by their default flexShrink of 1.
            if (flexWrap != FlexWrap.NOWRAP && !line.isEmpty() && needed > available) {
                addLine(line, lineHeight);
                widest = Math.max(widest, lineWidth);
                line = new ArrayList<>();
                lineWidth = 0;
                lineHeight = 0;
                needed = edges + width;
            }
            line.add(i);
            lineWidth = needed;
            lineHeight = Math.max(lineHeight, height);
        }
        if (!line.isEmpty()) {
            addLine(line, lineHeight);
            widest = Math.max(widest, lineWidth);
        }

        int contentHeight = 0;
        for (int h : lineHeights) {
            contentHeight += h;
        }
        if (!lines.isEmpty()) {
            contentHeight += dividerHeight(SHOW_DIVIDER_MIDDLE) * (lines.size() - 1)
                    + dividerHeight(SHOW_DIVIDER_BEGINNING) + dividerHeight(SHOW_DIVIDER_END);
        }
        int width = Math.max(widest + paddingH, getSuggestedMinimumWidth());
        int height = Math.max(contentHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, childState),
                resolveSizeAndState(height, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    private void addLine(List<Integer> line, int height) {
        int[] indexes = new int[line.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = line.get(i);
        }
        lines.add(indexes);
        lineHeights.add(height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int between = dividerWidth(SHOW_DIVIDER_MIDDLE);
        int y = getPaddingTop() + dividerHeight(SHOW_DIVIDER_BEGINNING);
        for (int n = 0; n < lines.size(); n++) {
            int[] line = lines.get(n);
            int used = dividerWidth(SHOW_DIVIDER_BEGINNING) + dividerWidth(SHOW_DIVIDER_END)
                    + between * (line.length - 1);
            for (int index : line) {
                used += outerWidth(getChildAt(index));
            }
            int free = Math.max(0, available - used);
            float x = getPaddingLeft() + dividerWidth(SHOW_DIVIDER_BEGINNING);
            float gap = 0;
            // Only justify-content spreads free space; flexGrow is not applied. Every child is
            // placed at the top of its line whatever its height, because alignItems and
            // alignContent do not exist here. Children are taken in index order, with no order
            // attribute.
            switch (justifyContent) {
                case JustifyContent.FLEX_END:
                    x += free;
                    break;
                case JustifyContent.CENTER:
                    x += free / 2f;
                    break;
                case JustifyContent.SPACE_BETWEEN:
                    gap = line.length > 1 ? free / (float) (line.length - 1) : 0;
                    break;
                case JustifyContent.SPACE_AROUND:
                    gap = free / (float) line.length;
                    x += gap / 2f;
                    break;
                default:
                    break;
            }
            for (int index : line) {
                View child = getChildAt(index);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = Math.round(x) + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                x += outerWidth(child) + between + gap;
            }
            y += lineHeights.get(n) + dividerHeight(SHOW_DIVIDER_MIDDLE);
        }
    }

    private static int outerWidth(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only middle dividers are drawn. Space for beginning and end dividers is reserved by
        // onMeasure and onLayout, but nothing is painted there, unlike the library, which also
        // draws them.
        if (divider == null || (showDivider & SHOW_DIVIDER_MIDDLE) == 0) {
            return;
        }
        // Middle dividers: after every child but the last of a line, and under every line but the last.
        int dividerWidth = dividerWidth(SHOW_DIVIDER_MIDDLE);
        int dividerHeight = dividerHeight(SHOW_DIVIDER_MIDDLE);
        for (int n = 0; n < lines.size(); n++) {
            int[] line = lines.get(n);
            int lineTop = Integer.MAX_VALUE;
            int lineBottom = 0;
            for (int i = 0; i < line.length; i++) {
                View child = getChildAt(line[i]);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                lineTop = Math.min(lineTop, child.getTop() - lp.topMargin);
                lineBottom = Math.max(lineBottom, child.getBottom() + lp.bottomMargin);
                if (i < line.length - 1 && dividerWidth > 0) {
                    int left = child.getRight() + lp.rightMargin;
                    divider.setBounds(left, child.getTop() - lp.topMargin, left + dividerWidth,
                            child.getBottom() + lp.bottomMargin);
                    divider.draw(canvas);
                }
            }
            if (n < lines.size() - 1 && dividerHeight > 0) {
                divider.setBounds(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(),
                        lineBottom + dividerHeight);
                divider.draw(canvas);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /** Layout parameters of a FlexboxLayout child: its size and margins. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Only the size and margins are read from XML. Flex attributes such as layout_flexGrow,
         * layout_flexShrink, layout_order and layout_alignSelf are ignored, unlike the library's
         * LayoutParams, which keeps them.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }
}
