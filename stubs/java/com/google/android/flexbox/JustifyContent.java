/* Stand-in for flexbox 1.0.0 (not served): the members this app calls, written from its callers. */
package com.google.android.flexbox;

/** How a FlexboxLayout spreads the free space of a line among its children. */
public final class JustifyContent {
    public static final int FLEX_START = 0;
    public static final int FLEX_END = 1;
    public static final int CENTER = 2;
    public static final int SPACE_BETWEEN = 3;
    public static final int SPACE_AROUND = 4;

    private JustifyContent() {
    }
}
