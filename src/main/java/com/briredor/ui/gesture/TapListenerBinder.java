/*
 * Attaches a click listener to the confirm view and a touch listener to the overlay returned by
 * getHightLightView. The touch listener claims a gesture only when it goes down inside the
 * anchor's screen bounds. It acts only if the gesture also comes up there, and touches elsewhere
 * are not consumed. A null confirm skips the first part; a null overlay or a null anchor skips the
 * second.
 */
package com.briredor.ui.gesture;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import zhy.com.highlight.HighLight;

/**
 * Ties a shown guide overlay to taps: a tap on its confirm view closes the guide, and a tap on the
 * highlighted anchor (which the overlay covers) closes the guide and then clicks the anchor.
 * Closing the guide runs its OnRemoveCallback.
 */
public final class TapListenerBinder {

    private TapListenerBinder() {
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void attachTapListener(final HighLight guide, final View anchor, View confirm) {
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide.remove();
                }
            });
        }
        View overlay = guide.getHightLightView();
        if (overlay == null || anchor == null) {
            return;
        }
        overlay.setOnTouchListener(new View.OnTouchListener() {
            private boolean downOnAnchor;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are compared with the anchor's on-screen
                        // position, so the test does not depend on where the overlay itself is
                        // placed.
                        downOnAnchor = contains(anchor, event.getRawX(), event.getRawY());
                        // Returning false for a down outside the anchor means this listener gets
                        // no further events of that gesture.
                        return downOnAnchor;
                    case MotionEvent.ACTION_UP:
                        if (downOnAnchor && contains(anchor, event.getRawX(), event.getRawY())) {
                            downOnAnchor = false;
                            // The guide is removed before performClick, so the anchor's click runs
                            // with the guide already gone.
                            guide.remove();
                            anchor.performClick();
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        downOnAnchor = false;
                        break;
                    default:
                        break;
                }
                return downOnAnchor;
            }
        });
    }

    private static boolean contains(View view, float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example: an anchor at (100, 200) of size 50 by 40 matches x from 100 up to but excluding
        // 150, and y from 200 up to but excluding 240.
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }
}
