/*
 * A ConstraintLayout carrying an optional OnCustomFocusListener hook. The listener can claim
 * initial focus for the children. After the framework's focus search has found a next view, the
 * listener can also replace it with its own pick. Focus changes among children are only logged,
 * with the child and the newly focused view in the message, and are then passed on unchanged.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.widget.listener.OnCustomFocusListener;

public class CustomFocusConstraintLayout extends ConstraintLayout {

    private static final String TAG = CustomFocusConstraintLayout.class.getName();
    OnCustomFocusListener mCustomFocusListener;

    public CustomFocusConstraintLayout(Context context) {
        super(context);
    }

    public CustomFocusConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFocusConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        LogUtils.d(TAG, "onRequestFocusInDescendants");
        // If the listener returns true, super is never called; otherwise the default
        // ConstraintLayout behavior decides which descendant gets focus.
        return (mCustomFocusListener != null
                && mCustomFocusListener.onRequestFocusInDescendants(direction, previouslyFocusedRect))
                || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        LogUtils.d(TAG, child + "requestChildFocus" + focused);
        super.requestChildFocus(child, focused);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        LogUtils.d(TAG, "focusSearch");
        View viewSeachBySuper = super.focusSearch(focused, direction);
        // Example: super finds view B when moving right; the listener may return C, which is then
        // returned instead, or null to keep B.
        if (mCustomFocusListener != null && viewSeachBySuper != null) {
            View viewFoundByCustom = mCustomFocusListener.onFocusSearch(viewSeachBySuper, focused, direction);
            if (viewFoundByCustom != null) {
                return viewFoundByCustom;
            }
        }
        return viewSeachBySuper;
    }

    public void setCustomFocusListener(OnCustomFocusListener customFocusListener) {
        this.mCustomFocusListener = customFocusListener;
    }
}
