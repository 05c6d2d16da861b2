/*
 * Event payload holding a position to update and whether focus should move there immediately, both
 * set by the constructor.
 */
package com.melsavio.phoenixonelauncher.home.rxbus.event;

public class HomeFocusPostion {
    public int mUpdatePosition;
    public boolean mNeedFocusRightNow;

    public HomeFocusPostion(int updatePosition, boolean needFocusRightNow) {
        mUpdatePosition = updatePosition;
        mNeedFocusRightNow = needFocusRightNow;
    }
}
