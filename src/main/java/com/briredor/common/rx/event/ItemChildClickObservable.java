package com.briredor.common.rx.event;

import a.a.n;
import a.a.r;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briredor.rx.Preconditions;

/**
 * Each subscription replaces the adapter's item child click listener with its own.
 */
final class ItemChildClickObservable extends n<ItemClickEvent> {
  private final BaseQuickAdapter adapter;

  ItemChildClickObservable(BaseQuickAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected void a(r<? super ItemClickEvent> observer) {
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }

    // The listener goes to observer.a before it is registered, so no a_ call can come before
    // observer.a(listener) has run on this thread.
    ItemChildClickListener listener = new ItemChildClickListener(adapter, observer);
    observer.a(listener);
    adapter.setOnItemChildClickListener(listener);
  }

  static final class ItemChildClickListener extends a.a.a.a_2 implements BaseQuickAdapter.OnItemChildClickListener {
    private final BaseQuickAdapter adapter;
    private final r<? super ItemClickEvent> observer;

    ItemChildClickListener(BaseQuickAdapter adapter, r<? super ItemClickEvent> observer) {
      this.adapter = adapter;
      this.observer = observer;
    }

    @Override
    protected void g_() {
      // Sets null whichever listener the adapter holds now, including one a later subscription
      // installed.
      adapter.setOnItemChildClickListener(null);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
      // Events are forwarded only while b() is false.
      if (!b()) {
        observer.a_(new ItemClickEvent(adapter, view, position));
      }
    }
  }
}
