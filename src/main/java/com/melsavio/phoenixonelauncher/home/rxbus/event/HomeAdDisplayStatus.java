/*
 * Event payload pairing a playing flag with a pager position; the constructor sets both public
 * fields, which stay writable afterwards.
 */
package com.melsavio.phoenixonelauncher.home.rxbus.event;

public class HomeAdDisplayStatus {
    public boolean isPlayingNow;
    public int currentPagerHolderPostion;

    public HomeAdDisplayStatus(boolean isPlayingNow, int currentPagerHolderPostion) {
        this.isPlayingNow = isPlayingNow;
        this.currentPagerHolderPostion = currentPagerHolderPostion;
    }
}
