/* Stand-in for Highlight 1.8.0 (zhy.com.highlight, not served): the members this app calls, written from its callers. */
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;

/**
 * A guide overlay over the activity's content: it dims everything except holes over the anchor
 * views and shows a tip layout placed next to each anchor. In "next" mode one anchor is shown at a
 * time and {@link #next()} goes on to the following one (past the last, the guide is removed).
 */
public class HighLight {

    /** Margins of a tip inside the content; a right/bottom margin pins it to that side. */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /** Fills in the margins of a tip from its anchor's place. */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /** Cuts the hole of an anchor out of the dimmed layer by drawing it with the clearing paint. */
    public interface LightShape {
        void shape(Canvas canvas, Paint paint, RectF anchorBounds);
    }

    private static final class Target {
        View anchor;
        int tipLayoutId;
        OnPosCallback posCallback;
        LightShape lightShape;
        RectF bounds;
    }

    private static final int MASK_COLOR = 0xCC000000;

    private final Context context;
    private final ViewGroup root;
    private final List<Target> targets = new ArrayList<>();
    private final List<Target> shown = new ArrayList<>();
    private boolean nextMode;
    private boolean intercept;
    private HighLightInterface.OnLayoutCallback layoutCallback;
    private HighLightInterface.OnRemoveCallback removeCallback;
    private Overlay overlay;
    private int current;

    public HighLight(Context context) {
        this.context = context;
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        this.root = (ViewGroup) ((Activity) c).findViewById(android.R.id.content);
    }

    /** Shows the anchors one at a time; {@link #next()} moves on. */
    public HighLight enableNext() {
        nextMode = true;
        return this;
    }

    /** Whether the overlay takes the touches, so the screen under it cannot be used meanwhile. */
    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** The callback runs once, after the next layout of the content. */
    public HighLight setOnLayoutCallback(HighLightInterface.OnLayoutCallback callback) {
        this.layoutCallback = callback;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (layoutCallback != null) {
                    layoutCallback.onLayouted();
                }
            }
        });
        root.requestLayout();
        return this;
    }

    public HighLight setOnRemoveCallback(HighLightInterface.OnRemoveCallback callback) {
        this.removeCallback = callback;
        return this;
    }

    public HighLight addHighLight(View anchor, int tipLayoutId, OnPosCallback posCallback, LightShape lightShape) {
        Target target = new Target();
        target.anchor = anchor;
        target.tipLayoutId = tipLayoutId;
        target.posCallback = posCallback;
        target.lightShape = lightShape;
        targets.add(target);
        return this;
    }

    /** Puts the overlay over the content with the first anchor (next mode) or all of them. */
    public HighLight show() {
        if (overlay == null) {
            overlay = new Overlay(context);
            overlay.setClickable(intercept);
            root.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        current = 0;
        showTargets();
        return this;
    }

    /** In next mode, shows the following anchor; after the last one, removes the guide. */
    public HighLight next() {
        if (overlay == null) {
            return this;
        }
        current++;
        if (!nextMode || current >= targets.size()) {
            remove();
        } else {
            showTargets();
        }
        return this;
    }

    /** Takes the overlay away and tells the remove callback. */
    public HighLight remove() {
        if (overlay == null) {
            return this;
        }
        root.removeView(overlay);
        overlay = null;
        shown.clear();
        if (removeCallback != null) {
            removeCallback.onRemove();
        }
        return this;
    }

    /** The overlay view (holding the tip layouts), or null when it is not shown. */
    public View getHightLightView() {
        return overlay;
    }

    private void showTargets() {
        overlay.removeAllViews();
        shown.clear();
        if (nextMode) {
            if (current < targets.size()) {
                shown.add(targets.get(current));
            }
        } else {
            shown.addAll(targets);
        }
        int[] rootLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        for (Target target : shown) {
            target.bounds = new RectF();
            if (target.anchor != null) {
                int[] location = new int[2];
                target.anchor.getLocationInWindow(location);
                float left = location[0] - rootLocation[0];
                float top = location[1] - rootLocation[1];
                target.bounds.set(left, top, left + target.anchor.getWidth(), top + target.anchor.getHeight());
            }
            View tip = LayoutInflater.from(context).inflate(target.tipLayoutId, overlay, false);
            MarginInfo marginInfo = new MarginInfo();
            if (target.posCallback != null) {
                target.posCallback.getPos(root.getWidth() - target.bounds.right,
                        root.getHeight() - target.bounds.bottom, target.bounds, marginInfo);
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tip.getLayoutParams();
            lp.leftMargin = (int) marginInfo.leftMargin;
            lp.topMargin = (int) marginInfo.topMargin;
            lp.rightMargin = (int) marginInfo.rightMargin;
            lp.bottomMargin = (int) marginInfo.bottomMargin;
            lp.gravity = (marginInfo.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
                    | (marginInfo.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
            overlay.addView(tip, lp);
        }
        overlay.invalidate();
    }

    /** The dimmed layer with the anchors' holes; the tips are its children. */
    private final class Overlay extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            // Blurred hole edges need software drawing.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(MASK_COLOR);
            for (Target target : shown) {
                if (target.anchor != null && target.lightShape != null) {
                    target.lightShape.shape(canvas, clearPaint, target.bounds);
                }
            }
            canvas.restoreToCount(layer);
        }
    }
}
