package com.briredor.res;

import com.briredor.R;

/**
 * Attribute sets of the info widgets, backed by the styleables aapt generates from
 * res/values/attrs.xml. The widgets read them by fixed index, in the declared order.
 */
public final class Styleable {

    /** 0 items (android:entries), 1 buttonDrawable, 2 justifyContent, 3 label, 4 labelColor, 5 labelSize. */
    public static final int[] InfoChooseView = R.styleable.InfoChooseView;
    /**
     * 0 android:maxLength, 1 android:digits, 2 android:inputType, 3 contentPadding, 4 cursorAtEnd,
     * 5 hint, 6 hintColor, 7 label, 8 labelColor, 9 labelSize, 10 textColor, 11 textSize.
     */
    public static final int[] InfoInputView = R.styleable.InfoInputView;
    /** 0 avatarSize, 1 ratio. */
    public static final int[] MemberAvatarView = R.styleable.MemberAvatarView;
    /** 0 label, 1 info, 2 forwardIcon. */
    public static final int[] InfoButton = R.styleable.InfoButton;

    private Styleable() {
    }
}
