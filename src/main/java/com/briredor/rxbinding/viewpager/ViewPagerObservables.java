/*
 * Entry point for the pager binding: checks the pager is non-null, then returns a new
 * PageSelectedObservable that registers nothing until it is subscribed.
 */
package com.briredor.rxbinding.viewpager;

import io.reactivex.Observable;

import com.tmall.ultraviewpager.BroadcastViewPager;
import com.briredor.rx.Preconditions;

public class ViewPagerObservables {
  public static Observable<PageSelectedEvent> pageSelections(BroadcastViewPager viewPager) {
    Preconditions.checkNotNull(viewPager, "BroadcastViewPager == null");
    return new PageSelectedObservable(viewPager);
  }
}
