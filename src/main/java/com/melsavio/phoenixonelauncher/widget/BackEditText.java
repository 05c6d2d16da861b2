/*
 * Hooks onKeyPreIme, which sees keys before the input method does, and calls the one registered
 * BackListener with this view when Back is released. It never consumes the key, because the
 * superclass result is returned either way.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText that reports Back pressed while typing. Back reaches the listener before the input
 * method closes, and the normal Back handling still runs after it.
 */
public class BackEditText extends EditText {

    private BackListener mBackListener;

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null stops the reports.
     */
    public void setBackListener(BackListener listener) {
        mBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one press gives one call instead of one for the
        // press and one for the release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mBackListener != null) {
            mBackListener.back(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackListener {
        void back(TextView v);
    }
}
