/*
 * Label that acts as a button under key focus. Every constructor ends in init, so the view takes
 * focus, accepts clicks and centres its text whether it is built in code or from a layout.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The download button of the detail pages: a focusable, clickable label whose text and end icon
 * the pages change as a download moves on (download, cancel, continue, installing, retry). The
 * progress itself is shown by the progress bar beside it.
 */
public class LineProgressButton extends TextView {

    public LineProgressButton(Context context) {
        super(context);
        init();
    }

    public LineProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This runs after the superclass has applied the attribute set, so focusable, clickable or
     * gravity set in XML is replaced here.
     */
    private void init() {
        setFocusable(true);
        setClickable(true);
        setGravity(Gravity.CENTER);
    }
}
