/*
 * Shows game categories as a row of tabs over a ViewPager, with one child page fragment for each
 * category. The tabs and pages start empty. On the first onFirstUserVisible call with no
 * categories loaded, the category list is fetched and replaces mTabDatas. The adapter is then
 * notified so the tabs are rebuilt, each tab view gets focus styling and the tab layout gets a
 * selection logger, and the pager keeps all pages alive. The loading, success and failed states go
 * to showLoadStatus as the request moves through its callbacks.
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

public class StoreGameFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "";

    private FocusTablayout mTabLayout;

    private ViewPager mViewPager;

    private StoreGameAdapter mPagerAdapter;

    /**
     * Backs both the adapter and the tab titles. While it is empty the adapter count is 0, so no
     * tabs or pages exist. A successful load replaces the whole list rather than appending to it.
     */
    private List<StoreTypeBean> mTabDatas = new ArrayList<>();

    public static StoreGameFragment newInstance(String param1) {
        StoreGameFragment fragment = new StoreGameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_game;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        mTabLayout = view.findViewById(R.id.store_game_tab);
        mViewPager = view.findViewById(R.id.store_game_vp);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mPagerAdapter = new StoreGameAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Links the tabs to the adapter, so tab labels come from getPageTitle and the tabs are
        // rebuilt whenever the adapter reports a change.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onFirstUserVisible() {
        // Fetches only while no categories are held. After a non-empty load, later calls do
        // nothing; after an empty or null result, the next call requests again.
        if (mTabDatas.size() < 1) {
            HttpManager.get().getService().getGameTypeTitle(new NoneBody()).
                    compose(SchedulersCompat.<BaseResponse<List<StoreTypeBean>>>applyIoSchedulers()).
                    subscribe(new BaseObserver<BaseResponse<List<StoreTypeBean>>>() {

                        @Override
                        public void onSuccess(BaseResponse<List<StoreTypeBean>> listBaseResponse) {
                            // A null payload keeps the old list, yet the state is still reported
                            // as success.
                            if (listBaseResponse.getData() != null) {
                                mTabDatas = listBaseResponse.getData();
                                // Must run before handTabFocus, because this notification rebuilds
                                // the tabs. Styling them any earlier would reach only the old,
                                // empty tab set.
                                mPagerAdapter.notifyDataSetChanged();
                                handTabFocus();
                                // The limit equals the category count, so once pages exist none
                                // are destroyed while swiping. For example, 6 categories give a
                                // limit of 6.
                                mViewPager.setOffscreenPageLimit(mTabDatas.size());
                            }
                            showLoadStatus(LoadStateView.STATE_SUCCESS);
                        }

                        @Override
                        public void onStart(Disposable d) {
                            // Hands the subscription to BaseFragment through setDisposable.
                            setDisposable(d);
                            showLoadStatus(LoadStateView.STATE_LOADING);
                        }

                        @Override
                        public void onFail(String msg, Throwable e) {
                            showLoadStatus(LoadStateView.STATE_FAILED);
                        }
                    });
        }
    }

    private class StoreGameAdapter extends FragmentPagerAdapter {

        public StoreGameAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The "selected" check comes before the position check. For categories
            // ["selected","hot","rpg"], position 0 gives a select page and positions 1 and 2 give
            // type pages. For ["hot","selected","rpg"], position 0 gives a recommend page, 1 a
            // select page and 2 a type page.
            return mTabDatas.get(position).getCategory().equals("selected")
                    ? StoreGameSelectFragment.newInstance(mTabDatas.get(position).getCategory())
                    : position == 0
                    ? StoreGameRecommendFragment.newInstance(mTabDatas.get(position).getCategory())
                    : StoreGameTypeFragment.newInstance((mTabDatas.get(position).getCategory()));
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

    /**
     * 处理tab的焦点问题
     */
    private void handTabFocus() {
        // Walks the tabs rebuilt by the preceding adapter notification. A tab whose view cannot be
        // read through reflection is skipped.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View view = getTabView(mTabLayout.getTabAt(i));
            if (view != null) {
                view.setId(R.id.cz_store_game_tabview);
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // A focused tab shows the drawable background, and losing focus clears
                            // it to transparent.
                            v.setBackgroundResource(R.drawable.font_time_focus);
                        } else {
                            v.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                });
            }
        }

        // Sends a "game_type" event with the selected tab's label. Unselect and reselect are
        // ignored.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                StatisticalUtil.onEvent("game_type", tab.getText().toString());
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
     * 通过反射获取tab的view
     */
    private View getTabView(TabLayout.Tab tab) {
        Field field = null;
        View view = null;
        try {
            // Reads the private field "mView" of TabLayout.Tab. Any failure, such as the field not
            // existing, is caught and printed, and null is returned.
            field = TabLayout.Tab.class.getDeclaredField("mView");
            field.setAccessible(true);
            view = (View) field.get(tab);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
