package com.briredor;

/**
 * Attribute sets read by the widgets. Each array is the styleable aapt generates from
 * res/values/attrs.xml; the widgets read it by fixed index, in the order of that declaration.
 */
public final class Attrs {

    private Attrs() {
    }

    public static final class Styleable {
        /** 0 aspectRatio, 1 widthBased. */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
        /** 0 loadingHeight, 1 loadingText, 2 loadingTextColor, 3 loadingTextSize, 4 loadingWidth. */
        public static final int[] ContentLoadingView = R.styleable.ContentLoadingView;

        private Styleable() {
        }
    }
}
