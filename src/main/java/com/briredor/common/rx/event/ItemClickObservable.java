/*
 * Adapts the adapter's whole-item click callback into an Observable of ItemClickEvent. A
 * subscription must be made on the main thread. Subscribing creates a listener that is both the
 * registered callback and the observer's Disposable, and disposal sets the adapter's item click
 * listener back to null.
 */
package com.briredor.common.rx.event;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briredor.rx.Preconditions;

final class ItemClickObservable extends Observable<ItemClickEvent> {
  private final BaseQuickAdapter adapter;

  ItemClickObservable(BaseQuickAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected void subscribeActual(Observer<? super ItemClickEvent> observer) {
    // A false result means the observer already got an empty Disposable and an
    // IllegalStateException, so nothing may be registered.
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }

    ItemClickListener listener = new ItemClickListener(adapter, observer);
    // Handed to the observer before registration, so no event can reach onNext first.
    observer.onSubscribe(listener);
    adapter.setOnItemClickListener(listener);
  }

  /**
   * Each instance belongs to one subscriber, and its isDisposed state gates every event it
   * forwards.
   */
  static final class ItemClickListener extends MainThreadDisposable implements BaseQuickAdapter.OnItemClickListener {
    private final BaseQuickAdapter adapter;
    private final Observer<? super ItemClickEvent> observer;

    ItemClickListener(BaseQuickAdapter adapter, Observer<? super ItemClickEvent> observer) {
      this.adapter = adapter;
      this.observer = observer;
    }

    @Override
    protected void onDispose() {
      // Called once, on the main thread, by MainThreadDisposable after dispose.
      adapter.setOnItemClickListener(null);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      // Clicks arriving after disposal are dropped.
      if (!isDisposed()) {
        observer.onNext(new ItemClickEvent(adapter, view, position));
      }
    }
  }
}
