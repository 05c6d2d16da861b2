/*
 * Shows a full-screen black dialog that pages through a list of media items from its arguments,
 * starting at the index in EXTRA_POS. Each page is a StoreDetailPreviewFragment built by the inner
 * adapter under the child fragment manager. The left and right arrows are hidden at the first and
 * last page, and this is set once at startup and again on every page change.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.store.base.FragmentPagerAdapter;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;

import java.util.ArrayList;
import java.util.List;

public class StoreGameDetailDialog extends DialogFragment {

    /**
     * Argument keys for the caller: a serializable List of MediaBean, and the index of the
     * starting item.
     */
    public static String EXTRA_MEDIA = "extra_media";
    public static String EXTRA_POS = "extra_pos";

    private ViewPager mVp;
    private ImageView mIvLeft;
    private ImageView mIvRight;
    /**
     * Replaced by the list from the arguments in onCreateView; the empty list is only in use
     * before that.
     */
    private List<AppDetailBean.MediaBean> mDatas = new ArrayList<>();
    int pos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_store_game_detail, container);
        mVp = view.findViewById(R.id.store_detail_preview_dialog_vp);
        mIvLeft = view.findViewById(R.id.store_detail_preview_dialog_left);
        mIvRight = view.findViewById(R.id.store_detail_preview_dialog_right);
        mDatas = (List<AppDetailBean.MediaBean>) getArguments().getSerializable(EXTRA_MEDIA);

        // A missing index starts at item 0.
        pos = getArguments().getInt(EXTRA_POS);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child manager ties the preview pages to this dialog, so they are removed with it.
        mVp.setAdapter(new StorePreviewAdapter(getChildFragmentManager()));
        // The page listener is added later, so the arrows for the starting page must be set here
        // by hand.
        handArrowState(pos);
        mVp.setCurrentItem(pos);
        // Keeping every page alive means swiping does not destroy the preview fragments and their
        // players; with 5 items the limit is 5.
        mVp.setOffscreenPageLimit(mDatas.size());
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

    /**
     * With 3 items, page 0 hides the left arrow, page 2 hides the right one and page 1 shows both;
     * with a single item both are hidden.
     */
    private void handArrowState(int postion) {
        mIvLeft.setVisibility(View.VISIBLE);
        mIvRight.setVisibility(View.VISIBLE);
        if (postion == 0) {
            mIvLeft.setVisibility(View.GONE);
        }
        if (postion == mDatas.size() - 1) {
            mIvRight.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // Black backing behind the pages and the arrows.
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Holds one preview page per media item, in list order.
     */
    private class StorePreviewAdapter extends FragmentPagerAdapter {

        public StorePreviewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new preview fragment for the item at this position.
            return StoreDetailPreviewFragment.getInstance(mDatas.get(position));
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }
    }
}
