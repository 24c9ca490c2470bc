/*
 * Turns the adapter's item-child click callback into an Observable of ItemClickEvent. Each
 * subscription made on the main thread builds one listener, registers it with the adapter and
 * hands it to the observer as its Disposable. Clicks become onNext calls until the subscription is
 * disposed, and disposal then clears the adapter's listener. A subscription made on any other
 * thread gets an error and registers nothing.
 */
package com.briredor.common.rx.event;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briredor.rx.Preconditions;

final class ItemChildClickObservable extends Observable<ItemClickEvent> {
  private final BaseQuickAdapter adapter;

  ItemChildClickObservable(BaseQuickAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected void subscribeActual(Observer<? super ItemClickEvent> observer) {
    // When the check fails it has already sent onSubscribe and onError, so returning here keeps
    // the observer from a second onSubscribe.
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }

    // The listener goes to observer.onSubscribe before it is registered, so no onNext call can
    // come before observer.onSubscribe(listener) has run on this thread.
    ItemChildClickListener listener = new ItemChildClickListener(adapter, observer);
    observer.onSubscribe(listener);
    adapter.setOnItemChildClickListener(listener);
  }

  /**
   * Acts as both the adapter callback and the subscriber's Disposable, so disposing the
   * subscription detaches this listener from the adapter.
   */
  static final class ItemChildClickListener extends MainThreadDisposable implements BaseQuickAdapter.OnItemChildClickListener {
    private final BaseQuickAdapter adapter;
    private final Observer<? super ItemClickEvent> observer;

    ItemChildClickListener(BaseQuickAdapter adapter, Observer<? super ItemClickEvent> observer) {
      this.adapter = adapter;
      this.observer = observer;
    }

    @Override
    protected void onDispose() {
      // MainThreadDisposable runs onDispose on the main thread even when dispose is called
      // elsewhere, so the adapter is changed only on that thread.
      adapter.setOnItemChildClickListener(null);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
      // Events are forwarded only until the subscription is disposed.
      if (!isDisposed()) {
        observer.onNext(new ItemClickEvent(adapter, view, position));
      }
    }
  }
}
