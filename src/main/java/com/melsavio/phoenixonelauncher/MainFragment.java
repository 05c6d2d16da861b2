/*
 * Drives a tabbed screen in which a NavigationFragment header row selects one of four content
 * fragments (home, game, app, store), shown one at a time in the content area. A header selection
 * calls switchFragment, which reuses a fragment found by tag or taken from
 * ContentFragmentFactory's pool, hides the previous one and shows or adds the new one; afterwards
 * the launcher background is switched according to whether the home fragment is current. A custom
 * focus listener on the root layout sends incoming focus first to the navigation view and
 * otherwise to the current content view. mCurFragment is the state shared by switching, background
 * choice and focus routing.
 */
package com.melsavio.phoenixonelauncher;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.phoenixonelauncher.app.AppFragment;
import com.melsavio.phoenixonelauncher.common.FragmentWithLog;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.game.GameFragment;
import com.melsavio.phoenixonelauncher.home.HomeFragment;
import com.melsavio.phoenixonelauncher.navigation.NavigationFragment;
import com.melsavio.phoenixonelauncher.store.StoreFragment;
import com.melsavio.phoenixonelauncher.widget.CustomFocusConstraintLayout;
import com.melsavio.phoenixonelauncher.widget.listener.OnCustomFocusListener;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class MainFragment extends FragmentWithLog {
    public static final String TAG = MainFragment.class.getName();

    /**
     * Equals the index of "STORE_FRAGMENT" in TAGS and the store id in createFragment.
     */
    public static final int STORE_FRAGMENT = 3;
    private CustomFocusConstraintLayout mContainer;
    private NavigationFragment mNavigationFragment;
    /**
     * Null until the first header selection; switchFragment and the focus listener both read it.
     */
    Fragment mCurFragment;
    ContentFragmentFactory mContentFragmentFactory = new ContentFragmentFactory();

    private final OnCustomFocusListener mCustomFocusListener = new OnCustomFocusListener() {
        @Override
        public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            boolean requestSuccess = false;
            // The navigation view gets first claim on focus, but only when it exists and is not
            // hidden.
            Fragment navigationFragment = getChildFragmentManager().findFragmentById(R.id.navigation);
            if (navigationFragment != null && navigationFragment.getView() != null && !navigationFragment.isHidden()) {
                requestSuccess = navigationFragment.getView().requestFocus(direction, previouslyFocusedRect);
            }

            if (!requestSuccess) {
                if (mCurFragment != null) {
                    if (mCurFragment.getView() == null) {
                        //frament 还没初始化完成
                        new Handler().postDelayed(() -> {
                            if (mCurFragment.getView() != null) {
                                mCurFragment.getView().requestFocus(direction, previouslyFocusedRect);
                            }

                        }, 200);

                        requestSuccess = true;
                    } else {
                        // The result of requestFocus is not checked; success is reported once
                        // focus has been handed to the content view.
                        mCurFragment.getView().requestFocus(direction, previouslyFocusedRect);
                        requestSuccess = true;
                    }


                } else {
                    requestSuccess = false;
                }

            }
            return requestSuccess;
        }

        @Override
        public View onFocusSearch(View viewSeachBySuper, View focused, int direction) {
            // Only header_item_view is handled; every other id returns null.
            int id = viewSeachBySuper.getId();
            View view = null;
            LogUtils.w("MainFragment : onFocusSearch");
            switch (id) {
                case R.id.header_item_view:
                    Fragment navigationFragment = getChildFragmentManager().findFragmentById(R.id.navigation);
                    if (navigationFragment != null && navigationFragment.getView() != null) {
                        // Focus searched from a header item is redirected to the header container
                        // inside the navigation view.
                        view = navigationFragment.getView().findViewById(R.id.header_item_container);

                    }
            }
            return view;
        }
    };

    private ViewGroup mParentLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.tag("fragment_lifecircle").d("onCreateView--" + this.toString());
        mParentLayout = getActivity().findViewById(R.id.fragmentContainer);
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Looked up right after inflation because the layout's navigation fragment joins the child
        // fragment manager during inflate; the cast assumes that fragment is a NavigationFragment.
        mNavigationFragment = (NavigationFragment) getChildFragmentManager().findFragmentById(R.id.navigation);
        mNavigationFragment.setOnHeaderSelectedListener(mOnHeaderSelectedListener);
        mContainer = view.findViewById(R.id.root);
        mContainer.setCustomFocusListener(mCustomFocusListener);
        return view;
    }

    public void switchFragmentByExtra(int pos) {
        mNavigationFragment.switchFragmentByPos(pos);

    }

    /**
     * Indexed by header position with the same ids as createFragment, e.g. position 0 uses tag
     * HOME_FRAGMENT and a HomeFragment.
     */
    String[] TAGS = new String[]{
            "HOME_FRAGMENT",
            "GAME_FRAGMENT",
            "APP_FRAGMENT",
            "STORE_FRAGMENT"
    };

    NavigationFragment.OnHeaderSelectedListener mOnHeaderSelectedListener = new NavigationFragment.OnHeaderSelectedListener() {
        @Override
        public void onHeaderSelected(RecyclerView.ViewHolder viewHolder, int position) {
            LogUtils.d(TAG, "onHeaderSelected: " + position);
            switchFragment(position);
            // Checked after the switch, so the background follows the fragment actually shown,
            // even when the switch did nothing.
            if (mCurFragment instanceof HomeFragment) {
                if (getActivity() instanceof MainActivity) {
                    getActivity().findViewById(R.id.launcher_root_view).setBackgroundResource(R.drawable.main_background);
                }
            } else {
                if (getActivity() instanceof MainActivity) {
                    getActivity().findViewById(R.id.launcher_root_view).setBackgroundResource(R.drawable.bg_shop);
                }
            }
        }
    };

    /**
     * Example: with HomeFragment current and position 2 untagged, the factory creates an
     * AppFragment, Home is hidden, AppFragment is added under APP_FRAGMENT and becomes
     * mCurFragment. A position outside 0..3 fails at TAGS[position] before the factory is reached.
     */
    private void switchFragment(int position) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // On the first switch, fragments the framework restored after recreation are hidden so
        // they do not overlap the one shown next.
        if (mCurFragment == null) {
            for (String tag : TAGS) {
                Fragment fragmentOld = fm.findFragmentByTag(tag);
                if (fragmentOld != null) {
                    transaction.hide(fragmentOld);
                }
            }
        }


        // A fragment already held under the tag, such as one restored after recreation, is
        // preferred over the factory's pool.
        Fragment fragment = fm.findFragmentByTag(TAGS[position]);
        if (fragment == null) {
            fragment = mContentFragmentFactory.getFragment(position);
        }
        // Reselecting the current fragment still commits, so hides queued on the first switch take
        // effect.
        if (fragment == null || mCurFragment == fragment) {
            transaction.commit();
            return;
        }
        if (mCurFragment != null) {
            transaction.hide(mCurFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.content, fragment, TAGS[position]);
        }
        transaction.commit();
        // Updated right after commit; the new fragment's view may not exist yet, which the focus
        // listener's delayed retry covers.
        mCurFragment = fragment;

    }


    /**
     * Caches one fragment per id for the life of this MainFragment, so returning to a tab reuses
     * the same instance.
     */
    private static class ContentFragmentFactory {
        Map<Integer, Fragment> mFragmentPool = new HashMap<>();

        Fragment getFragment(int id) {
            Fragment f;
            // A missing key and a null entry are both treated as absent, and a new fragment is
            // created and stored.
            if (mFragmentPool.containsKey(id) && mFragmentPool.get(id) != null) {
                f = mFragmentPool.get(id);
            } else {
                f = createFragment(id);
                mFragmentPool.put(id, f);
            }

            return f;
        }

        public Fragment createFragment(int id) {
            Fragment fragment;

            if (id == 0) {
                fragment = new HomeFragment();
            } else if (id == 1) {
                fragment = new GameFragment();
            } else if (id == 2) {
                fragment = new AppFragment();
            } else if (id == 3) {
                fragment = new StoreFragment();
            } else {
                // Ids other than 0 to 3 have no fragment and are rejected.
                throw new IllegalArgumentException(String.format("Invalid id %s", id));
            }

            return fragment;
        }
    }
}
