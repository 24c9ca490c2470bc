/*
 * Exposes a BroadcastViewPager's item click callback as an Observable of PageSelectedEvent. What
 * it forwards is the position passed to onItemClick, not page-change callbacks. Subscribing on the
 * main thread registers one listener that also serves as the Disposable, and disposing clears the
 * pager's listener.
 */
package com.briredor.rxbinding.viewpager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import com.tmall.ultraviewpager.BroadcastViewPager;
import com.briredor.rx.Preconditions;

final class PageSelectedObservable extends Observable<PageSelectedEvent> {
  private final BroadcastViewPager pager;

  PageSelectedObservable(BroadcastViewPager pager) {
    this.pager = pager;
  }

  @Override
  protected void subscribeActual(Observer<? super PageSelectedEvent> observer) {
    // Off the main thread the observer is given an empty Disposable plus an IllegalStateException,
    // and the pager is left untouched.
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }

    PageChangeListener listener = new PageChangeListener(pager, observer);
    observer.onSubscribe(listener);
    // Registered only after observer.onSubscribe(listener), so onItemClick cannot call onNext
    // earlier.
    pager.setOnItemClickListener(listener);
  }

  /**
   * The pager calls onItemClick with only a position, so each event carries just that int.
   */
  static final class PageChangeListener extends MainThreadDisposable implements BroadcastViewPager.OnItemClickListener {
    private final BroadcastViewPager pager;
    private final Observer<? super PageSelectedEvent> observer;

    PageChangeListener(BroadcastViewPager pager, Observer<? super PageSelectedEvent> observer) {
      this.pager = pager;
      this.observer = observer;
    }

    @Override
    protected void onDispose() {
      // Runs on the main thread through MainThreadDisposable, removing this listener from the
      // pager.
      pager.setOnItemClickListener(null);
    }

    @Override
    public void onItemClick(int position) {
      if (!isDisposed()) {
        observer.onNext(new PageSelectedEvent(position));
      }
    }
  }
}
