/*
 * Holds the position reported by a pager item click; only this package can construct one.
 */
package com.briredor.rxbinding.viewpager;

public class PageSelectedEvent {
  public int position;

  PageSelectedEvent(int position) {
    this.position = position;
  }
}
