package com.briredor.rx;

import a.a.b.c_2;
import a.a.r;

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
  public static boolean checkMainThread(r<?> observer) {
    // A thread without a Looper has a null myLooper, so it also fails this check.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      observer.a(c_2.a());
      observer.a(
          new IllegalStateException(
              "Expected to be called on the main thread but was " + Thread.currentThread().getName()));
      // Callers must stop on false; observer.a has already been given c_2.a() and then the
      // exception.
      return false;
    }
    return true;
  }
}
