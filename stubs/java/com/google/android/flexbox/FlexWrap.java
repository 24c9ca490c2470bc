/* Stand-in for flexbox 1.0.0 (not served): the members this app calls, written from its callers. */
package com.google.android.flexbox;

/** Whether the children of a FlexboxLayout go on into new lines when a line is full. */
public final class FlexWrap {
    public static final int NOWRAP = 0;
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
