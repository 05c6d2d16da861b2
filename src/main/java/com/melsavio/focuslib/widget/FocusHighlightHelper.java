/*
 * Drives the TV focus highlight. focusHighlightView installs a FocusListener that still calls the
 * view's earlier listener, then highlight() animates the view's scale and finds or creates the
 * window's Cursor. The Cursor glides from its last rectangle to the target through update(), and
 * afterwards lays itself out again on every pre-draw through follow() and mapRect(). mapRect maps
 * the target's bounds, with its final scale already applied, into the content frame. The static
 * hideMetroCursorView flag and the weak clip view are shared by the cursors of all windows, and
 * every call touches views, so it runs on the thread that owns them.
 */
package com.melsavio.focuslib.widget;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.melsavio.focuslib.R;

import java.lang.ref.WeakReference;

/**
 * The focus cursor of the TV UI. Each window (activity or dialog) gets one cursor view, id
 * R.id.cz_focus_cursor_view, added on top of its android.R.id.content frame and reused. When a
 * view gains focus it scales up by its options' scale, and the cursor moves over it, or over its
 * bordered child, and takes the size the view has once scaled. When the view loses focus it scales
 * back, and the cursor hides unless another view took it over.
 * <p>
 * The focused view may carry R.id.cz_focus_item_pivot_x / _y tags: a Number giving the pivot as a
 * fraction of its width / height (0 is the left / top edge, 1 the right / bottom edge).
 */
public final class FocusHighlightHelper {

    /** While true the cursor stays hidden; focused views still scale. */
    public static boolean hideMetroCursorView;

    /** View the cursor is clipped to while it scrolls, or null. */
    private static WeakReference<View> sMetroClipView;

    private FocusHighlightHelper() {
    }

    /**
     * Default options scale the view to 1.1 and draw the focus_highlight background, grown by its
     * padding.
     */
    public static void focusHighlightViewDefault(View view) {
        focusHighlightView(view, new FocusHighlightOptions());
    }

    /** Highlights view with options from now on, whenever it gains or loses focus. */
    public static void focusHighlightView(View view, FocusHighlightOptions options) {
        // The view's current listener is captured now, so a listener set on the view later
        // replaces the highlight entirely.
        view.setOnFocusChangeListener(new FocusListener(null, view, options));
    }

    /** As focusHighlightView(View, FocusHighlightOptions), for a view shown in dialog. */
    public static void focusHighlightView(Dialog dialog, View view, FocusHighlightOptions options) {
        view.setOnFocusChangeListener(new FocusListener(dialog, view, options));
    }

    /** Applies one focus change of view, for callers with their own focus listener. */
    public static void focusHighlightView(View view, boolean hasFocus, FocusHighlightOptions options) {
        // The cursor is found from the root view, which for an attached view is its window's decor
        // view, where obtainCursor finds the content frame.
        highlight(view.getRootView(), view, hasFocus, options);
    }

    public static void focusHighlightView(Dialog dialog, View view, boolean hasFocus,
                                          FocusHighlightOptions options) {
        // Dialog views go through the dialog's own decor view, so the cursor is added to the
        // dialog's content frame rather than the activity's.
        highlight(dialog.getWindow().getDecorView(), view, hasFocus, options);
    }

    /** Moves the cursor again over view, if it is on it, after view changed size or place. */
    public static void invalidateFocusView(View view) {
        // update() starts a new move from where the cursor is now, so a size change glides over
        // update_duration instead of jumping.
        View found = view.getRootView().findViewById(R.id.cz_focus_cursor_view);
        if (found instanceof Cursor && ((Cursor) found).mTarget == view) {
            ((Cursor) found).update();
        }
    }

    /** Clips the cursor to view while it holds the focused view, e.g. while view scrolls. */
    public static void setMetroClipView(View view) {
        // Only one clip view exists across all windows, and setting another replaces it; the weak
        // reference does not keep the view alive if clearMetroClipView is never called.
        sMetroClipView = new WeakReference<>(view);
        // Lays the cursor out again at once, so the clip applies without waiting for the next
        // frame's pre-draw.
        refresh(view);
    }

    public static void clearMetroClipView(View view) {
        // Only the view now registered can clear the clip, so a late clear from another view
        // leaves the current clip in place.
        if (sMetroClipView != null && sMetroClipView.get() == view) {
            sMetroClipView = null;
            refresh(view);
        }
    }

    /** Lays the cursor of view's window out again, unless it is moving anyway. */
    private static void refresh(View view) {
        View found = view.getRootView().findViewById(R.id.cz_focus_cursor_view);
        if (found instanceof Cursor) {
            ((Cursor) found).onPreDraw();
        }
    }

    private static void highlight(View root, View view, boolean hasFocus, FocusHighlightOptions options) {
        // Pivot tags are read on both gain and loss, so the view shrinks back about the point it
        // grew from; for example, a pivot_x tag of 0.5 on a 200 px wide view sets pivotX to 100.
        if (options.needsScale) {
            Object pivotX = view.getTag(R.id.cz_focus_item_pivot_x);
            Object pivotY = view.getTag(R.id.cz_focus_item_pivot_y);
            if (pivotX instanceof Number) {
                view.setPivotX(((Number) pivotX).floatValue() * view.getWidth());
            }
            if (pivotY instanceof Number) {
                view.setPivotY(((Number) pivotY).floatValue() * view.getHeight());
            }
            // Losing focus always animates to scale 1, not to a remembered scale.
            float scale = hasFocus ? options.scale : 1f;
            int duration = view.getResources().getInteger(
                    hasFocus ? R.integer.scale_up_duration : R.integer.scale_down_duration);
            // view.animate() takes over a scale animation still running on the view, so quick
            // focus in and out does not stack scales.
            view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
        }
        // The cursor is fetched after the scale starts; mapRect uses the final scale, so the
        // cursor need not wait for the animation to end.
        Cursor cursor = obtainCursor(root);
        if (cursor == null) {
            return;
        }
        if (hasFocus) {
            cursor.show(view, options);
        } else {
            cursor.leave(view);
        }
    }

    /** The cursor of root's window, added to its content frame on first use; null without one. */
    private static Cursor obtainCursor(View root) {
        // Looked up by id on every change; a window gets at most the one cursor created below, as
        // long as no other view uses that id.
        View found = root.findViewById(R.id.cz_focus_cursor_view);
        if (found instanceof Cursor) {
            return (Cursor) found;
        }
        // A window whose content view is not a FrameLayout gets no cursor, and its focused views
        // only scale.
        View content = root.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return null;
        }
        // The cursor is added at zero size with top-left gravity; follow() later sets its size and
        // margins itself.
        Cursor cursor = new Cursor(content.getContext());
        ((FrameLayout) content).addView(cursor,
                new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
        return cursor;
    }

    /**
     * Holds the dialog and options of one view for as long as it is that view's focus listener.
     */
    private static final class FocusListener implements View.OnFocusChangeListener {
        /**
         * Non-null makes the dialog's window host the cursor instead of the view's root.
         */
        private final Dialog mDialog;
        private final FocusHighlightOptions mOptions;
        /** The listener the view had before, still called first. */
        private final View.OnFocusChangeListener mPrevious;

        FocusListener(Dialog dialog, View view, FocusHighlightOptions options) {
            mDialog = dialog;
            mOptions = options;
            View.OnFocusChangeListener previous = view.getOnFocusChangeListener();
            // Views bound again (recycled list items) replace their highlight, not stack it.
            mPrevious = previous instanceof FocusListener ? ((FocusListener) previous).mPrevious : previous;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The earlier listener runs first, so it sees the view before its scale animation
            // starts.
            if (mPrevious != null) {
                mPrevious.onFocusChange(v, hasFocus);
            }
            if (mDialog != null) {
                focusHighlightView(mDialog, v, hasFocus, mOptions);
            } else {
                focusHighlightView(v, hasFocus, mOptions);
            }
        }
    }

    /**
     * The cursor: a plain view with the highlight background, laid out in its content frame over
     * the target's rectangle. It moves there in update_duration, then follows the target (e.g.
     * while a list scrolls) on every frame.
     */
    private static final class Cursor extends View implements ViewTreeObserver.OnPreDrawListener {
        /**
         * Drawn when the options give no background.
         */
        private final Drawable mDefaultBackground;
        /**
         * Cursor rectangle when the current move started, in content-frame coordinates.
         */
        private final Rect mFrom = new Rect();
        /**
         * Target rectangle computed by follow(); it is reused on every frame instead of being
         * allocated.
         */
        private final Rect mTo = new Rect();
        /**
         * Filled by the background's getPadding.
         */
        private final Rect mPadding = new Rect();
        /**
         * The clip view's rectangle, turned into the cursor's own coordinates.
         */
        private final Rect mClip = new Rect();
        /**
         * Scratch corners (left, top, right, bottom) for mapRect.
         */
        private final float[] mPoints = new float[4];
        /**
         * Scratch matrix for the target's transform at its final scale.
         */
        private final Matrix mMatrix = new Matrix();
        /**
         * View the cursor sits over; null after leave() has run, which hides the cursor.
         */
        private View mTarget;
        private FocusHighlightOptions mOptions;
        /**
         * Move animation; it is cancelled before a new one starts, so two never drive follow() at
         * once.
         */
        private ValueAnimator mAnimator;
        /** Counts show() calls, so a late leave() does not hide a view focused again. */
        private int mShows;

        Cursor(Context context) {
            super(context);
            // The id lets obtainCursor, invalidateFocusView and refresh find this view again from
            // the root.
            setId(R.id.cz_focus_cursor_view);
            // Not focusable, so it never takes focus from the items it highlights.
            setFocusable(false);
            // Starts hidden, so the first show() places it at once without a move.
            setVisibility(INVISIBLE);
            mDefaultBackground = context.getResources().getDrawable(R.drawable.focus_highlight);
        }

        void show(View view, FocusHighlightOptions options) {
            // Counted before anything else, so a leave() posted for the previous view sees a
            // different count.
            mShows++;
            mTarget = view;
            mOptions = options;
            setBackground(options.background != null ? options.background : mDefaultBackground);
            // A visible cursor glides from the old item. A hidden one (first show, after a leave,
            // or while hideMetroCursorView is set) has no place to glide from, so it jumps
            // straight to the target.
            if (getVisibility() == VISIBLE && !hideMetroCursorView) {
                update();
            } else {
                // A running move is stopped so it does not keep calling follow() with a fraction
                // below 1 after the jump.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                follow(1f);
            }
        }

        void leave(final View view) {
            // A leave from a view the cursor has already moved off is ignored.
            if (mTarget != view) {
                return;
            }
            // Focus moving on reaches the next view right after this, so wait for it.
            final int shows = mShows;
            // For example, when focus moves from A to B, A's leave posts with shows at 5, and B's
            // show makes it 6 and retargets; the posted run then sees mTarget as B and does
            // nothing.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mTarget == view && mShows == shows) {
                        mTarget = null;
                        // follow() with a null target hides the cursor.
                        follow(1f);
                    }
                }
            });
        }

        /** Moves the cursor from where it is to the target in update_duration. */
        void update() {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Starts from the rectangle the cursor has now, which mid-move is an interpolated one,
            // so a retarget carries on smoothly.
            mFrom.set(getLeft(), getTop(), getRight(), getBottom());
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(getResources().getInteger(R.integer.update_duration));
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // getAnimatedFraction is the interpolated fraction, so the move follows the
                    // animator's interpolator.
                    follow(animation.getAnimatedFraction());
                }
            });
            mAnimator.start();
        }

        /** Lays the cursor out fraction of the way from mFrom to the target's rectangle now. */
        private void follow(float fraction) {
            // With viewWithBorder set, the cursor wraps that child. mapRect still applies the
            // final scale when it passes mTarget on the way up, so the child's rectangle includes
            // its parent's coming scale.
            View border = mTarget == null ? null
                    : mOptions.viewWithBorder != null ? mOptions.viewWithBorder : mTarget;
            // A scale of 0 tells mapRect to use the target's present transform when needsScale is
            // off.
            boolean shown = border != null && !hideMetroCursorView
                    && mapRect(border, mOptions.needsScale ? mOptions.scale : 0f, mTo);
            // The cursor hides when there is no target, when the flag is set, or when the view is
            // no longer under the content frame.
            setVisibility(shown ? VISIBLE : INVISIBLE);
            if (!shown) {
                return;
            }
            Drawable background = getBackground();
            // For example, a 200×100 rectangle at (40,20) with 8 px padding on each side becomes
            // 216×116 at (32,12).
            if (mOptions.backgroundWithPadding && background != null && background.getPadding(mPadding)) {
                mTo.set(mTo.left - mPadding.left, mTo.top - mPadding.top,
                        mTo.right + mPadding.right, mTo.bottom + mPadding.bottom);
            }
            // Only mid-move fractions blend the rectangles, and fraction 1 uses mTo as it is; for
            // example, a left edge moving from 0 to 100 at fraction 0.25 gives 25.
            if (fraction < 1f) {
                mTo.set(lerp(mFrom.left, mTo.left, fraction), lerp(mFrom.top, mTo.top, fraction),
                        lerp(mFrom.right, mTo.right, fraction), lerp(mFrom.bottom, mTo.bottom, fraction));
            }
            // Skipping an unchanged rectangle avoids measuring and laying out again on every
            // frame.
            if (mTo.left != getLeft() || mTo.top != getTop() || mTo.right != getRight()
                    || mTo.bottom != getBottom()) {
                // The layout params keep the place through later layout passes of the frame.
                View content = (View) getParent();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                lp.width = mTo.width();
                lp.height = mTo.height();
                // mTo is in the frame's own coordinates, but margins count from its padded edge,
                // so the frame's padding is subtracted.
                lp.leftMargin = mTo.left - content.getPaddingLeft();
                lp.topMargin = mTo.top - content.getPaddingTop();
                // Measuring and laying out right away places the cursor within this frame, without
                // waiting for a layout pass.
                measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
                layout(mTo.left, mTo.top, mTo.right, mTo.bottom);
            }
            View clipView = sMetroClipView == null ? null : sMetroClipView.get();
            // The clip applies only while the highlighted view lies inside the clip view. The
            // cursor's visible part is then cut to the clip view's rectangle, shifted into the
            // cursor's local coordinates.
            if (clipView != null && isDescendant(border, clipView) && mapRect(clipView, 0f, mClip)) {
                mClip.offset(-mTo.left, -mTo.top);
                // With no overlap the clip is empty, so nothing of the cursor is drawn although it
                // stays VISIBLE.
                if (!mClip.intersect(0, 0, mTo.width(), mTo.height())) {
                    mClip.setEmpty();
                }
                setClipBounds(mClip);
            } else {
                // Null removes any earlier clip.
                setClipBounds(null);
            }
        }

        /**
         * Maps view's bounds into the content frame, with the target scaled to targetScale around
         * its pivot (0 keeps its current transform). False when view is not in the frame.
         */
        private boolean mapRect(View view, float targetScale, Rect out) {
            // The cursor's parent is the content frame, where the walk up stops.
            ViewParent content = getParent();
            float[] pts = mPoints;
            pts[0] = 0;
            pts[1] = 0;
            pts[2] = view.getWidth();
            pts[3] = view.getHeight();
            // Walks from view up to the frame: the two corners go through each view's transform
            // and then into its parent's coordinates.
            View v = view;
            while (v != content) {
                ViewParent parent = v.getParent();
                // Reaching a parent that is not a View (the view root) means view is not under
                // this frame.
                if (!(parent instanceof View)) {
                    return false;
                }
                // For the target, the matrix is built from the final scale instead of the current
                // one, so the cursor lands where the scale animation will end.
                if (v == mTarget && targetScale > 0f) {
                    Object pivotX = v.getTag(R.id.cz_focus_item_pivot_x);
                    Object pivotY = v.getTag(R.id.cz_focus_item_pivot_y);
                    // An unset pivot is the centre, though getPivotX() may not say so until drawn.
                    boolean centre = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !v.isPivotSet();
                    // For example, scale 1.1 about pivot (100,50) on a 200×100 view maps (0,0) to
                    // (-10,-5) and (200,100) to (210,105).
                    mMatrix.setScale(targetScale, targetScale,
                            pivotX instanceof Number ? ((Number) pivotX).floatValue() * v.getWidth()
                                    : centre ? v.getWidth() / 2f : v.getPivotX(),
                            pivotY instanceof Number ? ((Number) pivotY).floatValue() * v.getHeight()
                                    : centre ? v.getHeight() / 2f : v.getPivotY());
                    mMatrix.postTranslate(v.getTranslationX(), v.getTranslationY());
                    mMatrix.mapPoints(pts);
                } else {
                    // Other views use their current matrix, which covers scale, rotation and
                    // translation in progress.
                    v.getMatrix().mapPoints(pts);
                }
                View p = (View) parent;
                for (int i = 0; i < pts.length; i += 2) {
                    // Adding the view's offset and removing the parent's scroll moves the
                    // rectangle with a scrolled list.
                    pts[i] += v.getLeft() - p.getScrollX();
                    pts[i + 1] += v.getTop() - p.getScrollY();
                }
                v = p;
            }
            // Min and max put the corners back in order, since a negative scale can swap them.
            out.set(Math.round(Math.min(pts[0], pts[2])), Math.round(Math.min(pts[1], pts[3])),
                    Math.round(Math.max(pts[0], pts[2])), Math.round(Math.max(pts[1], pts[3])));
            return true;
        }

        private static boolean isDescendant(View view, View ancestor) {
            // Starts from view's parent, so a clip view that is the border view itself does not
            // count as containing it.
            for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
                if (p == ancestor) {
                    return true;
                }
            }
            return false;
        }

        private static int lerp(int from, int to, float fraction) {
            return Math.round(from + (to - from) * fraction);
        }

        @Override
        public boolean onPreDraw() {
            // Between moves, every frame follows the target again, so scrolling or layout changes
            // carry the cursor along; during a move the animator already does this.
            if (mAnimator == null || !mAnimator.isRunning()) {
                follow(1f);
            }
            // True lets the frame draw.
            return true;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Registered only while attached, on the observer of the current tree.
            getViewTreeObserver().addOnPreDrawListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            // Removed from the observer while the view is still attached to the tree it was added
            // to.
            getViewTreeObserver().removeOnPreDrawListener(this);
            super.onDetachedFromWindow();
        }
    }
}
