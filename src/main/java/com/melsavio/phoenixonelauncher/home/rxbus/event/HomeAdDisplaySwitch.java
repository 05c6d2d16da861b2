/*
 * Single-flag event payload; the constructor stores whether display should stop, and the field
 * stays publicly writable.
 */
package com.melsavio.phoenixonelauncher.home.rxbus.event;

public class HomeAdDisplaySwitch {
    public boolean isStopDisplay;

    public HomeAdDisplaySwitch(boolean isStopDisplay) {
        this.isStopDisplay = isStopDisplay;
    }
}
