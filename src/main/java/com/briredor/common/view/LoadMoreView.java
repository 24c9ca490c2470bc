package com.briredor.common.view;

import com.briredor.R;

/**
 * The app's load-more footer for BRVAH lists: a spinner with "loading", a "load failed, tap to
 * retry" text and a "no more data" text.
 */
public class LoadMoreView extends com.chad.library.adapter.base.loadmore.LoadMoreView {

    @Override
    protected int getLayoutId() {
        return R.layout.uibase_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.uibase_load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.uibase_load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.uibase_load_more_load_end_view;
    }
}
