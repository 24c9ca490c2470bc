package com.briredor.common.view;

/**
 * Another name some screens use for the app's {@link LoadMoreView}; it is the same footer.
 */
public class DefaultLoadMoreView extends LoadMoreView {
}
