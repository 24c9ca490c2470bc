package com.briredor.common.rx.event;

import a.a.n;
import a.a.r;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briredor.rx.Preconditions;

/**
 * Same pattern as ItemChildClickObservable, but for setOnItemClickListener.
 */
final class ItemClickObservable extends n<ItemClickEvent> {
  private final BaseQuickAdapter adapter;

  ItemClickObservable(BaseQuickAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected void a(r<? super ItemClickEvent> observer) {
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }

    ItemClickListener listener = new ItemClickListener(adapter, observer);
    // Handed to the observer before registration, so no event can reach a_ first.
    observer.a(listener);
    adapter.setOnItemClickListener(listener);
  }

  static final class ItemClickListener extends a.a.a.a_2 implements BaseQuickAdapter.OnItemClickListener {
    private final BaseQuickAdapter adapter;
    private final r<? super ItemClickEvent> observer;

    ItemClickListener(BaseQuickAdapter adapter, r<? super ItemClickEvent> observer) {
      this.adapter = adapter;
      this.observer = observer;
    }

    @Override
    protected void g_() {
      // Clears the adapter's item click listener even if a later subscription set a different one.
      adapter.setOnItemClickListener(null);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      // Clicks arriving after b() turns true are dropped.
      if (!b()) {
        observer.a_(new ItemClickEvent(adapter, view, position));
      }
    }
  }
}
