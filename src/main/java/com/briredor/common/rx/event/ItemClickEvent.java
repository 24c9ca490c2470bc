/*
 * Plain mutable holder for one click: the adapter that reported it, the clicked view and its
 * adapter position.
 */
package com.briredor.common.rx.event;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class ItemClickEvent {
  public BaseQuickAdapter adapter;
  public View view;
  public int position;

  public ItemClickEvent(BaseQuickAdapter adapter, View view, int position) {
    this.adapter = adapter;
    this.view = view;
    this.position = position;
  }
}
