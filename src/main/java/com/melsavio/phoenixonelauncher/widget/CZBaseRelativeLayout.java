/*
 * A RelativeLayout that lets an optional OnCustomFocusListener take part in focus handling. When
 * focus enters, the listener may claim it before the default child search runs. In focus searches
 * the framework picks a target first, and the listener may swap in a different one. Every focus
 * callback also writes a debug log line under TAG.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.widget.listener.OnCustomFocusListener;

public class CZBaseRelativeLayout extends RelativeLayout {

    public static final String TAG = CZBaseRelativeLayout.class.getName();
    /**
     * Null until setCustomFocusListener is called; while it is null, both hooks fall through to
     * RelativeLayout.
     */
    OnCustomFocusListener mCustomFocusListener;

    public CZBaseRelativeLayout(Context context) {
        super(context);
    }

    public CZBaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CZBaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        LogUtils.d(TAG, "onRequestFocusInDescendants");
        return (mCustomFocusListener != null
                && mCustomFocusListener.onRequestFocusInDescendants(direction, previouslyFocusedRect))
                || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        LogUtils.d(TAG, "requestChildFocus");
        super.requestChildFocus(child, focused);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        LogUtils.d(TAG, "focusSearch");
        View viewSeachBySuper = super.focusSearch(focused, direction);
        // A null result from super skips the listener entirely, and a null result from the
        // listener keeps super's choice.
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
