/*
 * Holds per-view highlight settings that FocusHighlightHelper reads directly through package
 * access. The Builder fills one instance, and build() returns that same instance, so changing the
 * builder later changes every result it has given.
 */
package com.melsavio.focuslib.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * How FocusHighlightHelper highlights one view. A plain instance is the default highlight: the
 * view scales up by DEFAULT_SCALE and the cursor, drawn with R.drawable.focus_highlight, covers
 * the whole view.
 */
public class FocusHighlightOptions {

    /** Scale a focused view grows to when it needs scaling. */
    static final float DEFAULT_SCALE = 1.1f;

    /**
     * When false, the view keeps its size, and mapRect places the cursor by the view's present
     * transform.
     */
    boolean needsScale = true;
    /**
     * No builder method sets it, so it stays DEFAULT_SCALE unless package code changes it.
     */
    float scale = DEFAULT_SCALE;
    /** Child the cursor surrounds instead of the focused view itself; null means the view. */
    View viewWithBorder;
    /** Cursor background; null means R.drawable.focus_highlight. */
    Drawable background;
    /**
     * Whether the cursor grows by the background's padding, so its frame lies around the view.
     * The default background is drawn that way too.
     */
    boolean backgroundWithPadding = true;

    public FocusHighlightOptions() {
    }

    public static class Builder {
        /**
         * build() hands out this very object rather than a copy.
         */
        private final FocusHighlightOptions mOptions = new FocusHighlightOptions();

        /** false keeps the focused view at its own size; the cursor still follows it. */
        public Builder needsScale(boolean needsScale) {
            mOptions.needsScale = needsScale;
            return this;
        }

        /** The cursor is drawn around this child of the focused view. */
        public Builder specifiedViewWithBorder(View view) {
            // The focused view's final scale is applied to this child only if the child lies under
            // the focused view.
            mOptions.viewWithBorder = view;
            return this;
        }

        /**
         * @param withPadding true grows the cursor by the drawable's padding on each side, for
         *                    drawables whose frame sits outside the highlighted rectangle
         */
        public Builder specifiedBackground(Drawable background, boolean withPadding) {
            mOptions.background = background;
            mOptions.backgroundWithPadding = withPadding;
            return this;
        }

        public FocusHighlightOptions build() {
            return mOptions;
        }
    }
}
