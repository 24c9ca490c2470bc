package com.briredor.rx;

/**
 * Both overrides are empty, so j_ does nothing and any Throwable passed to a is dropped.
 */
public abstract class NoOpObserver<T> extends a.a.f.a_2<T> {
  @Override
  public void j_() {

  }

  @Override
  public void a(Throwable t) {

  }
}
