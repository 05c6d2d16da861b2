package com.melsavio.phoenixonelauncher.home.adapter.holder;

import android.view.View;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.home.adapter.GameDisplayPagerAdapter;
import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;
import com.melsavio.phoenixonelauncher.model.HomeMainPagerModel;
import com.melsavio.phoenixonelauncher.store.view.NoScrollViewPager;

import java.util.List;

/**
 * Row holding a pager of game pages taken from the model's mPagerModels.
 */
public class GameContentPagerHolder extends BaseHomeMainContentViewHolder {
    public static final String TAG = GameContentPagerHolder.class.getName();

    private NoScrollViewPager mMediumMainContentPager;
    private List<HomeMainPagerModel> mPagerModels;

    private GameDisplayPagerAdapter mGameDisplayPagerAdapter;

    public GameContentPagerHolder(View itemView) {
        super(itemView);
        mMediumMainContentPager = itemView.findViewById(R.id.medium_main_content_pager);
    }

    @Override
    public void onBindViewHolder(HomeMainContentModel homeMainContentModel, int position) {
        mPagerModels = homeMainContentModel.mPagerModels;
        // A new adapter is built on every bind, so a recycled holder never keeps pages from an
        // earlier model; the earlier adapter stops turning the pager. The row position goes to the
        // adapter.
        if (mGameDisplayPagerAdapter != null) {
            mGameDisplayPagerAdapter.release();
        }
        mGameDisplayPagerAdapter = new GameDisplayPagerAdapter(itemView.getContext(), mMediumMainContentPager,position);
        // Models are set before setAdapter so the pager reads the full page count when the adapter
        // is attached.
        mGameDisplayPagerAdapter.setPagerModels(mPagerModels);
        mMediumMainContentPager.setAdapter(mGameDisplayPagerAdapter);
    }
}
