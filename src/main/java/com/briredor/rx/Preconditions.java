package com.briredor.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import android.os.Looper;

public final class Preconditions {

  /**
   * Fails at the call site with msg as the exception message instead of on a later dereference.
   */
  public static void checkNotNull(Object obj, String msg) {
    if (obj == null) {
      throw new NullPointerException(msg);
    }
  }

  /**
   * Check that code is on the main thread.
   */
  public static boolean checkMainThread(Observer<?> observer) {
    // A thread without a Looper has a null myLooper, so it also fails this check.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      observer.onSubscribe(Disposables.empty());
      observer.onError(
          new IllegalStateException(
              "Expected to be called on the main thread but was " + Thread.currentThread().getName()));
      // Callers must stop on false; the observer has already been given Disposables.empty() and
      // then the exception.
      return false;
    }
    return true;
  }
}
