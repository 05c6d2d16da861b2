/*
 * Ties a broadcast receiver to the window. Attaching registers it for minute ticks, clock changes
 * and time zone changes and shows the time at once; detaching unregisters it. Each broadcast goes
 * through updateTime, which reads the 12/24-hour setting anew each time, so a change to that
 * setting shows at the next update.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * TextView showing the current time (hours and minutes, 24- or 12-hour as the system is set).
 * It updates every minute and on time or time zone changes while attached to a window.
 */
public class Clock extends TextView {

    /**
     * A single receiver per view, so the unregister on detach matches the register on attach.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public Clock(Context context) {
        super(context);
    }

    public Clock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Clock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(mTimeReceiver, filter);
        // TIME_TICK arrives only at the next minute boundary, so the time is shown here straight
        // away.
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on attach and detach coming in pairs.
        getContext().unregisterReceiver(mTimeReceiver);
    }

    private void updateTime() {
        // The 12-hour pattern has no leading zero and no AM/PM marker, so 14:05 shows as 2:05.
        String pattern = DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm";
        setText(DateFormat.format(pattern, Calendar.getInstance()));
    }
}
