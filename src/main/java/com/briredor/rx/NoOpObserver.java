package com.briredor.rx;

import io.reactivex.observers.DisposableObserver;

/**
 * Both overrides are empty, so onComplete does nothing and any Throwable passed to onError is dropped.
 */
public abstract class NoOpObserver<T> extends DisposableObserver<T> {
  @Override
  public void onComplete() {

  }

  @Override
  public void onError(Throwable t) {

  }
}
