/*
 * Logs focus entry and focus searches, and returns the tab view of the page the attached ViewPager
 * currently shows. Both lookups read private support-library fields by reflection: mView on a tab
 * and mViewPager on TabLayout.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melsavio.phoenixonelauncher.common.LogUtils;

import java.lang.reflect.Field;

public class FocusTablayout extends TabLayout {

    private String TAG = getClass().getSimpleName();

    public FocusTablayout(Context context) {
        super(context);
    }

    public FocusTablayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusTablayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        LogUtils.d(TAG, "onRequestFocusInDescendants");
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        LogUtils.d(TAG, "focusSearch");
        return super.focusSearch(focused, direction);
    }

    /**
     * On any failure the error is printed and null comes back; an index with no tab makes getTabAt
     * return null, so the field read fails and null is returned.
     */
    private View getTabView(TabLayout tabLayout, int index) {
        View view = null;
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        try {
            Field field = TabLayout.Tab.class.getDeclaredField("mView");
            field.setAccessible(true);
            view = (View) field.get(tab);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private ViewPager getViewPager() {
        ViewPager viewPager = null;
        try {
            // The field is looked up on the direct superclass, TabLayout, because getDeclaredField
            // does not search inherited fields.
            Class c1 = this.getClass().getSuperclass();
            Field mViewPager = c1.getDeclaredField("mViewPager");
            mViewPager.setAccessible(true);
            viewPager = (ViewPager) mViewPager.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewPager;
    }

    public View getCurrentTab() {
        // Requires an attached ViewPager, because getViewPager returns null when there is none.
        int pos = getViewPager().getCurrentItem();
        return getTabView(this, pos);
    }
}
