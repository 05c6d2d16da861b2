/*
 * Shows a full-screen pager of an app's media items, opened at a chosen index, with left and right
 * arrow images hidden on the first and last pages. onCreate reads the media list and start
 * position from the Intent, sets fade window transitions and keeps the screen on, then attaches an
 * adapter whose pages come from getFragment. getFragment builds one StoreDetailPreviewFragment per
 * position on first request and caches it in mFragments, and getFragmentPos maps a cached fragment
 * back to its page. Page changes call handArrowState, and onDestroy empties both caches.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melsavio.phoenixonelauncher.BaseActivity;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.store.base.FragmentPagerAdapter;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;
import com.melsavio.phoenixonelauncher.widget.NoReloadViewPager;

import java.util.ArrayList;
import java.util.List;

public class GameDetailPreviewActivity extends BaseActivity {

    public static String EXTRA_POS = "extra_pos";
    public static String EXTRA_MEDIA = "extra_media";

    private NoReloadViewPager mVp;
    private ImageView mIvLeft;
    private ImageView mIvRight;

    private List<AppDetailBean.MediaBean> mDatas = new ArrayList<>();

    private int pos;

    //保存一个关联关系
    public SparseArray<StoreDetailPreviewFragment> mFragments = new SparseArray<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this call stays ahead of the layout inflation.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Transition anim = TransitionInflater.from(this).inflateTransition(R.transition.fade);
        getWindow().setExitTransition(anim);
        getWindow().setEnterTransition(anim);
        getWindow().setReenterTransition(anim);
        setContentView(R.layout.activity_store_game_detail);
        mVp = findViewById(R.id.store_detail_preview_dialog_vp);
        mIvLeft = findViewById(R.id.store_detail_preview_dialog_left);
        mIvRight = findViewById(R.id.store_detail_preview_dialog_right);
        // The Intent must carry a serializable list under EXTRA_MEDIA; the unchecked cast assumes
        // its elements are MediaBean.
        mDatas = (List<AppDetailBean.MediaBean>) getIntent().getSerializableExtra(EXTRA_MEDIA);
        // Falls back to the first page when EXTRA_POS is absent.
        pos = getIntent().getIntExtra(EXTRA_POS, 0);
        mVp.setAdapter(new StorePreviewAdapter(getFragmentManager()));
        // The page listener is attached only after setCurrentItem, so the start page's arrows must
        // be set here or they would keep their layout state.
        handArrowState(pos);
        mVp.setCurrentItem(pos);
        mVp.setOnPageChangeListener(new NoReloadViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                handArrowState(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private StoreDetailPreviewFragment getFragment(int pos) {
        StoreDetailPreviewFragment fragment = mFragments.get(pos);
        if (fragment == null) {
            // Builds the fragment only on a cache miss; mDatas.get throws when pos is outside the
            // list.
            fragment = StoreDetailPreviewFragment.getInstance(mDatas.get(pos));
        }
        mFragments.put(pos, fragment);
        return fragment;
    }

    public int getFragmentPos(StoreDetailPreviewFragment fragment) {
        // SparseArray matches by identity; the page is the key at that index, -1 when the
        // fragment is not cached.
        int index = mFragments.indexOfValue(fragment);
        return index < 0 ? -1 : mFragments.keyAt(index);
    }

    private void handArrowState(int postion) {
        mIvLeft.setVisibility(View.VISIBLE);
        mIvRight.setVisibility(View.VISIBLE);
        if (postion == 0) {
            mIvLeft.setVisibility(View.GONE);
        }
        // With one item both arrows hide, since position 0 is also size minus one; with three
        // items, position 1 leaves both visible.
        if (postion == (mDatas.size() - 1)) {
            mIvRight.setVisibility(View.GONE);
        }
    }

    /**
     * Keyed by int like mFragments; within this class it is only cleared, in onDestroy.
     */
    public SparseArray<Long> mPlayTime = new SparseArray<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.clear();
        mPlayTime.clear();
    }

    private class StorePreviewAdapter extends FragmentPagerAdapter {
        public StorePreviewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            // The page count equals the media list size, which is the index range getFragment can
            // serve.
            return mDatas.size();
        }
    }

}
