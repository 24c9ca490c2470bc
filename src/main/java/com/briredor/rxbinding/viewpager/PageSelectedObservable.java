package com.briredor.rxbinding.viewpager;

import a.a.n;
import a.a.r;

import com.tmall.ultraviewpager.BroadcastViewPager;
import com.briredor.rx.Preconditions;

/**
 * Page events arrive through the pager's setOnItemClickListener slot, one listener per pager.
 */
final class PageSelectedObservable extends n<PageSelectedEvent> {
  private final BroadcastViewPager pager;

  PageSelectedObservable(BroadcastViewPager pager) {
    this.pager = pager;
  }

  @Override
  protected void a(r<? super PageSelectedEvent> observer) {
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }

    PageChangeListener listener = new PageChangeListener(pager, observer);
    observer.a(listener);
    // Registered only after observer.a(listener), so a cannot call a_ earlier.
    pager.setOnItemClickListener(listener);
  }

  static final class PageChangeListener extends a.a.a.a_2 implements BroadcastViewPager.a_2 {
    private final BroadcastViewPager pager;
    private final r<? super PageSelectedEvent> observer;

    PageChangeListener(BroadcastViewPager pager, r<? super PageSelectedEvent> observer) {
      this.pager = pager;
      this.observer = observer;
    }

    @Override
    protected void g_() {
      // Sets null regardless of which listener is currently on the pager.
      pager.setOnItemClickListener(null);
    }

    @Override
    public void a(int position) {
      if (!b()) {
        observer.a_(new PageSelectedEvent(position));
      }
    }
  }
}
