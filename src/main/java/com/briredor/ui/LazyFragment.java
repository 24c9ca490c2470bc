package com.briredor.ui;

import android.view.View;

/**
 * A page of a ViewPager that loads only when the user first sees it: onFirstVisible (which by
 * default calls onLazyLoad) runs once per view, when the fragment is resumed, has its view and is
 * the visible page (setUserVisibleHint(true), which a fragment outside a pager keeps by default).
 */
public abstract class LazyFragment extends BaseFragment {

    private boolean resumed;
    private boolean firstVisibleDone;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            dispatchFirstVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        dispatchFirstVisible();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A recreated view is loaded again when it becomes visible.
        firstVisibleDone = false;
        super.onDestroyView();
    }

    private void dispatchFirstVisible() {
        View view = getView();
        if (firstVisibleDone || !resumed || view == null || !getUserVisibleHint()) {
            return;
        }
        firstVisibleDone = true;
        onFirstVisible();
    }

    /**
     * The first time this page is visible; loads it through onLazyLoad.
     */
    protected void onFirstVisible() {
        onLazyLoad();
    }

    /**
     * Loads the page; called once per view, the first time the page is visible.
     */
    protected void onLazyLoad() {
    }
}
