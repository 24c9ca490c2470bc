/*
 * Static factories that turn a BaseQuickAdapter's item clicks or item-child clicks into an
 * Observable of ItemClickEvent, rejecting a null adapter with a NullPointerException before
 * anything is subscribed.
 */
package com.briredor.common.rx.event;

import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briredor.rx.Preconditions;

public final class BaseQuickAdapterObservables {

  public static Observable<ItemClickEvent> itemClicks(BaseQuickAdapter adapter) {
    Preconditions.checkNotNull(adapter, "adapter == null");
    return new ItemClickObservable(adapter);
  }

  public static Observable<ItemClickEvent> itemChildClicks(BaseQuickAdapter adapter) {
    Preconditions.checkNotNull(adapter, "adapter == null");
    return new ItemChildClickObservable(adapter);
  }

}
