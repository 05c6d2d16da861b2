/*
 * Hosts the app store's three pages (games, apps, downloads) in a ViewPager linked to a TabLayout,
 * plus a search button that opens StoreDetailActivity in search mode. Tab backgrounds and focus
 * highlighting are applied to each tab's internal view, which getTabView reads from
 * TabLayout.Tab's private mView field by reflection. Child pages reach back through the public
 * mViewPager and getTabView(int). A pending page index in the static CURRENT_POS is applied when
 * views are built or the fragment is shown again.
 */
package com.melsavio.phoenixonelauncher.store;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.stat.StatisticalUtil;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.base.FragmentPagerAdapter;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;

import java.lang.reflect.Field;

public class StoreFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "";
    public static final int GAME_POS = 0;
    public static final int APP_POS = 1;
    public static final int DOWNLOAD_POS = 2;
    /**
     * A pending page to open, or -1 for none. switchFragmentIfNeed applies a positive value once
     * and then resets it.
     */
    public static int CURRENT_POS = -1;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    private String[] mTitles;
    private StoreFragmenAdapter mPagerAdapter;

    private ImageView mIvSearch;

    public static StoreFragment newInstance(String param1) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        mTitles = getResources().getStringArray(R.array.store_main_tabs);
        mTabLayout = view.findViewById(R.id.store_main_tab);
        mViewPager = view.findViewById(R.id.store_main_vp);
        mIvSearch = view.findViewById(R.id.store_main_search);
        FocusHighlightHelper.focusHighlightView(mIvSearch, new FocusHighlightOptions.Builder().needsScale(false).specifiedBackground(getResources().getDrawable(R.drawable.focus_user_head), true).build());
        mIvSearch.setOnClickListener(this);
        mPagerAdapter = new StoreFragmenAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 3 keeps every page of the three-tab store alive once created. Their receivers
        // and subscriptions therefore stay registered while the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);

        // The selection listener is added only after setupWithViewPager has already selected tab
        // 0, so the first tab's highlight must be set here by hand.
        getTabView(mTabLayout.getTabAt(0)).setBackgroundResource(R.drawable.bg_blue_dark);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getTabView(tab).setBackgroundResource(R.drawable.bg_blue_dark);
                // Logs a statistics event named by the selected tab's text.
                StatisticalUtil.onEvent(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                getTabView(tab).setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View tabView = getTabView(mTabLayout.getTabAt(i));
            if (tabView != null) {
                FocusHighlightHelper.focusHighlightView(tabView, new FocusHighlightOptions.Builder().needsScale(false).build());
                // Every tab view receives the same id, so other views can target the tab row
                // through one id.
                tabView.setId(R.id.cz_store_tabview);
            }
        }

        switchFragmentIfNeed();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_dp;
    }


    public class StoreFragmenAdapter extends FragmentPagerAdapter {
        BaseFragment mCurrentFragment;

        public StoreFragmenAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps pager positions to pages through the GAME_POS, APP_POS and DOWNLOAD_POS constants.
         * Each page receives its position as a string argument.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case GAME_POS:
                    fragment = StoreGameFragment.newInstance(position + "");
                    break;
                case APP_POS:
                    fragment = StoreAppFragment.newInstance(position + "");
                    break;
                case DOWNLOAD_POS:
                    fragment = StoreDownloadFragment.newInstance(position + "");
                    break;
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page currently shown before delegating to the base adapter.
            mCurrentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_main_search:
                Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                intent.putExtra(StoreDetailActivity.EXTRA_DETAIL_TYPE, StoreDetailActivity.STORE_SEARCH);
                startActivity(intent);
                break;

        }
    }

    /**
     * Reads the tab's view from the private mView field of TabLayout.Tab. Any reflection failure
     * is printed and null is returned.
     */
    private View getTabView(TabLayout.Tab tab) {     // hook 取出mView
        View mView = null;
        try {
            Field mViewField = TabLayout.Tab.class.getDeclaredField("mView");
            mViewField.setAccessible(true);
            mView = (View) mViewField.get(tab);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * Same reflection as the Tab overload, looked up by index. StoreDownloadFragment uses it to
     * move focus to the download tab.
     */
    public View getTabView(int position) {     // hook 取出mView
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        View mView = null;
        try {
            Field mViewField = TabLayout.Tab.class.getDeclaredField("mView");
            mViewField.setAccessible(true);
            mView = (View) mViewField.get(tab);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            switchFragmentIfNeed();
        }
    }

    /**
     * Requires the pager to exist, so a request made before initViewsAndEvents waits until that
     * method calls here. Because only values above 0 are applied, a request for GAME_POS never
     * switches the page.
     */
    private void switchFragmentIfNeed() {
        if (CURRENT_POS > 0 && mViewPager != null) {
            mViewPager.setCurrentItem(CURRENT_POS);
            CURRENT_POS = -1;
        }
    }
}
