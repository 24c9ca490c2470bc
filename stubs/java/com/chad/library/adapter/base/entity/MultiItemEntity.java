/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): the members this app calls, written from its callers. */
package com.chad.library.adapter.base.entity;

/** A list item that tells BaseMultiItemQuickAdapter which row type (and so which layout) it uses. */
public interface MultiItemEntity {
    int getItemType();
}
