/*
 * A LinearLayout that shows or hides the title view of each direct StatusItemView child according
 * to a detail-visibility mode and its own activated state. Each measure pass rebuilds the list of
 * those title views and applies the current mode to them. Each change of the activated state
 * reapplies the mode to the list collected at the last measure. A mode set through
 * setDetailVisiType therefore takes effect only at the next measure or activation change.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.phoenixonelauncher.R;

import java.util.ArrayList;

public class StatusExpandLayout extends LinearLayout {
    public static final String TAG = StatusExpandLayout.class.getName();
    private boolean mShowingDetail;
    private int mDetailVisiType;
    /**
     * Detail modes: ALWAYS shows titles, ACTIVATED shows them only while activated, and NEVER, the
     * default set in init, hides them.
     */
    public static final int STATUS_DETAIL_VISIBLE_ALWAYS = 0;
    public static final int STATUS_DETAIL_VISIBLE_ACTIVATED = 1;
    public static final int STATUS_DETAIL_VISIBLE_NEVER = 2;
    ArrayList<View> mDetailViewList;

    public StatusExpandLayout(Context context) {
        super(context);
        init(context);
    }

    public StatusExpandLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusExpandLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Children get the first chance at focus; the layout itself takes focus only when none of
        // them do.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        mDetailVisiType = STATUS_DETAIL_VISIBLE_NEVER;
        mDetailViewList = new ArrayList<>();
    }

    public int getDetailVisiType() {
        return mDetailVisiType;
    }

    public void setDetailVisiType(int detailVisiType) {
        this.mDetailVisiType = detailVisiType;
    }

    public boolean isShowingDetail() {
        return mShowingDetail;
    }

    public void setShowingDetail(boolean showingDetail) {
        mShowingDetail = showingDetail;
    }


    @Override
    public void setActivated(boolean activated) {
        // Repeating the current state is a no-op, so calling setActivated(true) twice reapplies
        // visibility only once.
        if (activated != isActivated()) {
            super.setActivated(activated);
            mShowingDetail = activated;
            applyActiveState(isActivated());
        }
    }


    private void applyActiveState(boolean activated) {
        setInfoViewVisibility(isStatusDetailVisible(mDetailVisiType));
    }


    private boolean isStatusDetailVisible(int detialVisibility) {
        boolean isVisible = false;
        // Unknown mode values hide titles, the same as NEVER.
        switch (detialVisibility) {
            case STATUS_DETAIL_VISIBLE_ALWAYS:
                isVisible = true;
                break;

            case STATUS_DETAIL_VISIBLE_ACTIVATED:
                isVisible = isActivated();
                break;

            case STATUS_DETAIL_VISIBLE_NEVER:
            default:
                break;
        }
        return isVisible;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findChildrenViews();
    }


    private void findChildrenViews() {
        // Cleared first so repeated measure passes do not add duplicate entries.
        mDetailViewList.clear();
        int count = getChildCount();
        boolean infoVisible = isStatusDetailVisible(mDetailVisiType);
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView != null && childView instanceof StatusItemView) {
                View detailView = childView.findViewById(R.id.status_item_title);
                if (detailView != null) {
                    mDetailViewList.add(detailView);
                    detailView.setVisibility(infoVisible ? VISIBLE : GONE);
                }

            }
        }
    }

    private void setInfoViewVisibility(boolean visible) {
        // Touches only views gathered at the last measure, so before the first measure it does
        // nothing.
        for (int i = 0; i < mDetailViewList.size(); i++) {
            mDetailViewList.get(i).setVisibility(visible ? VISIBLE : GONE);
        }
    }

}
