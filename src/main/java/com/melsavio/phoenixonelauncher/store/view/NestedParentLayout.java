/*
 * Moves the top area by scrolling the container itself, not its children. hideTop first marks the
 * content for full-height measuring and asks for layout, then animates scrollY up to the top
 * area's height. showTop animates scrollY back to 0 and clears that mark only after the animation
 * finishes. mHideRequested makes repeated calls do nothing, and mTopHidden drives onMeasure. Only
 * one animator runs at a time; a new scroll cancels the one running.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical container for a store page: every child but the last is the top area (the store's
 * bars), the last child is the content. hideTop scrolls the top area out of sight and lets the
 * content take the whole height; showTop scrolls it back. The store's grids reach it through
 * NestedGridLayoutManager, which finds it among the list's ancestors.
 */
public class NestedParentLayout extends LinearLayout {

    /**
     * Milliseconds, the same for hiding and showing.
     */
    private static final int ANIM_DURATION = 300;

    /**
     * The content is measured at full height while this is set.
     */
    private boolean mTopHidden;
    /**
     * The last request: true after hideTop, false after showTop.
     */
    private boolean mHideRequested;
    private ObjectAnimator mAnimator;

    public NestedParentLayout(Context context) {
        this(context, null);
    }

    public NestedParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // While the top is hidden the content is as tall as the container, so no gap is left
        // below it once the top has scrolled away.
        if (mTopHidden && getChildCount() > 1) {
            View content = getChildAt(getChildCount() - 1);
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Height of everything above the content, margins included.
     */
    private int getTopHeight() {
        // With one child or none there is no top area, so hideTop scrolls to 0.
        if (getChildCount() < 2) {
            return 0;
        }
        View content = getChildAt(getChildCount() - 1);
        // The content's top, less its own top margin and the padding, is everything above it. A
        // top of 200, a margin of 10 and padding of 20 give 170.
        return content.getTop() - ((LayoutParams) content.getLayoutParams()).topMargin - getPaddingTop();
    }

    public void hideTop() {
        if (mHideRequested) {
            return;
        }
        mHideRequested = true;
        mTopHidden = true;
        requestLayout();
        // The height is read before the requested layout runs, so it comes from the last finished
        // layout.
        scrollAnimated(getTopHeight(), false);
    }

    public void showTop() {
        if (!mHideRequested) {
            return;
        }
        mHideRequested = false;
        scrollAnimated(0, true);
    }

    private void scrollAnimated(int toY, final boolean restoreLayout) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The "scrollY" property drives the View's scrollY. The animation starts from the current
        // scroll, so a reversal midway continues from where the previous one stopped.
        mAnimator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), toY).setDuration(ANIM_DURATION);
        // Hiding needs no listener, because mTopHidden was already set before that scroll started.
        if (restoreLayout) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                // The flag is per listener. Cancelling an animator also reports its end, so
                // without the flag a hideTop that cancels this scroll would have the content
                // shrink back.
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The content shrinks back only once the top is fully in view again.
                    if (!mCancelled) {
                        mTopHidden = false;
                        requestLayout();
                    }
                }
            });
        }
        mAnimator.start();
    }
}
