package com.tmall.ultraviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An UltraViewPager (an app class kept in the library's package) that reports taps on its current
 * page, e.g. the home page's scrolling broadcast ticker.
 */
public class BroadcastViewPager extends UltraViewPager {

    private final GestureDetector tapDetector;
    private OnItemClickListener itemClickListener;

    public BroadcastViewPager(Context context) {
        this(context, null);
    }

    public BroadcastViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemClickListener != null && getAdapter() != null && getAdapter().getCount() > 0) {
                    itemClickListener.onItemClick(getCurrentItem());
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watched on the way down, so paging and auto scroll keep working as before.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called on a tap with the position of the current page; null removes the listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
