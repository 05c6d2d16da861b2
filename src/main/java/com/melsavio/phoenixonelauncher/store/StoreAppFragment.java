/*
 * Shows the app store's categories as tabs over a ViewPager, with one StoreAppTypeFragment page
 * per category. initViewsAndEvents wires the adapter and links the tab layout to the pager. When
 * the fragment first becomes visible, it fetches the category list and replaces mTabDatas with it.
 * It then refreshes the adapter so the tabs rebuild, and decorates each tab view for focus and
 * selection logging. The network callback relies on mPagerAdapter and mTabLayout having been set
 * in initViewsAndEvents.
 */
package com.melsavio.phoenixonelauncher.store;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.stat.Stat;
import com.melsavio.phoenixonelauncher.stat.StatisticalUtil;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.base.FragmentPagerAdapter;
import com.melsavio.phoenixonelauncher.store.bean.StoreTypeBean;
import com.melsavio.phoenixonelauncher.store.bean.request.NoneBody;
import com.melsavio.phoenixonelauncher.store.view.FocusTablayout;
import com.melsavio.phoenixonelauncher.store.view.LoadStateView;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StoreAppFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "";

    private FocusTablayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Starts empty, so the pager has zero pages until the request succeeds; on success the
     * reference is swapped for the server's list.
     */
    private List<StoreTypeBean> mTabDatas = new ArrayList<>();
    private StoreAppAdapter mPagerAdapter;


    public static StoreAppFragment newInstance(String param1) {
        StoreAppFragment fragment = new StoreAppFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initViewsAndEvents(View view) {
        mTabLayout = view.findViewById(R.id.store_app_tab);
        mViewPager = view.findViewById(R.id.store_app_vp);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mPagerAdapter = new StoreAppAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // Tabs are generated from the adapter's page titles, so there are none until data arrives
        // and the adapter is notified.
        mTabLayout.setupWithViewPager(mViewPager);

    }


    @Override
    protected void onFirstUserVisible() {

        // Skips the request when categories are already held.
        if (mTabDatas.size() < 1) {
            HttpManager.get().getService().getAppTypeTitle(new NoneBody())
                    .compose(SchedulersCompat.<BaseResponse<List<StoreTypeBean>>>applyIoSchedulers())
                    .subscribe(new BaseObserver<BaseResponse<List<StoreTypeBean>>>() {
                        @Override
                        public void onSuccess(BaseResponse<List<StoreTypeBean>> listBaseResponse) {
                            // The adapter reads mTabDatas through the enclosing instance, so
                            // swapping the reference is enough for it to see the new list.
                            mTabDatas = listBaseResponse.getData();
                            // Notifying the adapter makes the linked TabLayout rebuild its tabs;
                            // this must happen before handTabFocus, which decorates those rebuilt
                            // tab views.
                            mPagerAdapter.notifyDataSetChanged();
                            handTabFocus();

                            // The limit equals the category count, so every page is kept once
                            // created; e.g. with 6 categories, a limit of 6 covers all of them
                            // from any position.
                            mViewPager.setOffscreenPageLimit(mTabDatas.size());
                            showLoadStatus(LoadStateView.STATE_SUCCESS);
                        }

                        @Override
                        public void onFail(String msg, Throwable e) {
                            showLoadStatus(LoadStateView.STATE_FAILED);
                        }

                        @Override
                        public void onStart(Disposable d) {
                            // Passes the subscription to setDisposable before the loading state is
                            // shown.
                            setDisposable(d);
                            showLoadStatus(LoadStateView.STATE_LOADING);
                        }
                    });
        }
    }



    /**
     * Gives every tab view the same id and a focus listener that swaps in the focus drawable on
     * gain and a transparent background on loss. It then adds one selection listener for the whole
     * layout.
     */
    private void handTabFocus() {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View tabView = getTabView(mTabLayout.getTabAt(i));
            // getTabView returns null when reflection fails; such tabs keep their default look and
            // id.
            if (tabView != null) {
                tabView.setId(R.id.cz_store_app_tabview);
                tabView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.setBackgroundResource(R.drawable.font_time_focus);
                        } else {
                            v.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                });
            }
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab title is the key, e.g. selecting a tab titled "Tools" logs event
                // app_type with key "Tools".
                StatisticalUtil.onEvent(Stat.STORE_TAB_APP_TYPE,tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Reads the tab's declared field named mView by reflection. Any exception, such as a missing
     * field, is printed and null is returned.
     */
    private View getTabView(TabLayout.Tab tab) {
        View view = null;
        try {
            Field field = TabLayout.Tab.class.getDeclaredField("mView");
            field.setAccessible(true);
            view = (View) field.get(tab);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_app;
    }


    /**
     * Maps positions straight onto mTabDatas: the count is its size, the titles are the category
     * names, and each page is built for that entry's category.
     */
    private class StoreAppAdapter extends FragmentPagerAdapter {

        public StoreAppAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return StoreAppTypeFragment.newInstance(mTabDatas.get(position).getCategory());
        }

        @Override
        public int getCount() {
            return mTabDatas.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTabDatas.get(position).getName();
        }
    }
}
