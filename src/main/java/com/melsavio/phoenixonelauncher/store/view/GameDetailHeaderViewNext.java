/*
 * Builds the lower part of a game detail page with two four-column grids, one of games by the same
 * producer and one of related games. Each grid shows at most one row of four, plus a "more" label
 * that opens a dialog listing every game. The constructor inflates the layout and wires both
 * adapters around the two list fields. setParentGragment then fills those lists from an
 * AppDetailBean and stores the parent fragment and ViewPager, which focusSearch and the "more"
 * dialogs rely on, so it must be called before either is used.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.Utils;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;
import com.melsavio.phoenixonelauncher.store.bean.GameListBean;
import com.melsavio.phoenixonelauncher.store.bean.GridInfo;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.detail.StoreGameDetailFragment;
import com.melsavio.phoenixonelauncher.store.detail.StoreGameDetailMoreDialog;
import com.melsavio.phoenixonelauncher.utils.MelsaVioUtils;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GameDetailHeaderViewNext extends LinearLayout implements IHeaderView, View.OnClickListener {

    private LinearLayout mGroupCompany;
    private LinearLayout mGroupRelated;
    private RecyclerView mRvcompany;
    private RecyclerView mRvRelated;
    private TextView mCompanyName;
    private TextView mTvMoreCommpany;
    private TextView mTvMoreRelated;

    private CommonAdapterRV mAdapterCompany;
    private CommonAdapterRV mAdapterRelated;
    private List<GameListBean> mDatasCompany = new ArrayList<>();
    private List<GameListBean> mDatasRelated = new ArrayList<>();
    /**
     * Column count for the company grid and for the cell measurement; the related grid and both
     * four-item caps use a literal 4, so all of them only agree while this stays 4.
     */
    private int spantCount = 4;
    /**
     * Cell width and height for both grids, computed once in the constructor and read by
     * setItemData on every bind.
     */
    private GridInfo gridInfo;

    /**
     * Set by setParentGragment; its child fragment manager hosts the "more" dialog.
     */
    private StoreGameDetailFragment mParentFragment;
    /**
     * Pager holding this page; focusSearch switches it to page 0 when focus moves up out of this
     * view.
     */
    private ViewPager mParentVp;

    public GameDetailHeaderViewNext(Context context) {
        this(context, null);
    }

    public GameDetailHeaderViewNext(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameDetailHeaderViewNext(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Measures cells for spantCount columns across the screen width minus 50dp on each side,
        // passing the grid padding and 16f/9f to Utils.getGridInfoByCount; the result must exist
        // before any cell is bound.
        gridInfo = Utils.getGridInfoByCount(DensityUtil.width() - 2 * DensityUtil.dip2px(50),
                spantCount, getRvPadding(), 16f / 9f);
        LayoutInflater.from(context).inflate(R.layout.view_header_game_detail_next, this);
        mGroupCompany = findViewById(R.id.store_game_detail_compony_group);
        mGroupRelated = findViewById(R.id.store_game_detail_related_group);
        mCompanyName = findViewById(R.id.store_game_detail_compony_name);
        mRvcompany = findViewById(R.id.store_game_detail_compony_rv);
        mRvRelated = findViewById(R.id.store_game_detail_related_rv);
        mTvMoreCommpany = findViewById(R.id.store_game_detail_compony_more);
        mTvMoreRelated = findViewById(R.id.store_game_detail_related_more);
        // Both "more" labels route to onClick below, which tells them apart by view id.
        mTvMoreRelated.setOnClickListener(this);
        mTvMoreCommpany.setOnClickListener(this);
        initAdapter();
    }

    private void initAdapter() {
        mRvcompany.setLayoutManager(new GridLayoutManager(getContext(), spantCount));
        // Uses the padding as horizontal spacing, 0 as top spacing and no outer edges, so with
        // 40px the four cells get left/right offsets 0/30, 10/20, 20/10 and 30/0: 40px between
        // neighbours and none at the sides.
        mRvcompany.addItemDecoration(new GridSpacingItemDecortation(spantCount, getRvPadding(), 0, false));
        mRvcompany.setAdapter(mAdapterCompany = new CommonAdapterRV<GameListBean>(getContext(),
                mDatasCompany, R.layout.item_game_detail_more_game) {
            @Override
            public void convert(ViewHolderRV holder, GameListBean bean) {
                setItemData(holder, bean);
            }

            @Override
            public int getItemCount() {
                // Caps the grid at four cells, one row; the full list still backs the adapter and
                // is passed whole to the "more" dialog.
                return super.getItemCount() <= 4 ? super.getItemCount() : 4;
            }
        });
        mRvRelated.addItemDecoration(new GridSpacingItemDecortation(spantCount, getRvPadding(), 0, false));
        mRvRelated.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRvRelated.setAdapter(mAdapterRelated = new CommonAdapterRV<GameListBean>(getContext(),
                mDatasRelated, R.layout.item_game_detail_more_game) {
            @Override
            public void convert(ViewHolderRV holder, GameListBean bean) {
                setItemData(holder, bean);
            }

            @Override
            public int getItemCount() {
                return super.getItemCount() <= 4 ? super.getItemCount() : 4;
            }
        });
    }

    private void setItemData(ViewHolderRV holder, GameListBean bean) {
        ImageView iv = holder.getView(R.id.item_iv_game_detail);
        ImageView icon = holder.getView(R.id.item_store_game_type_icon);
        // Registers the focus highlight on the whole cell but draws the border around the cover
        // image only.
        FocusHighlightHelper.focusHighlightView(holder.itemView,
                new FocusHighlightOptions.Builder()
                        .specifiedViewWithBorder(iv)
                        .build());

        LinearLayout layout = holder.getView(R.id.item_ll_game_detail);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Cover and its container both take the cell width so the name row lines up with the
        // cover; only the cover gets the cell height.
        layoutParams.width = gridInfo.getItemWidth();
        layoutParams2.width = gridInfo.getItemWidth();
        layoutParams.height = gridInfo.getItemHeight();
        GlideApp.with(getContext()).load(bean.getCover_hori()).into(iv);
        GlideApp.with(getContext()).load(bean.getIcon_160()).into(icon);
        holder.setText(R.id.item_store_game_type_tv, bean.getName());
        // A fresh listener on each bind replaces the one a recycled holder carried, so a click
        // always opens the game currently bound.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreDetailActivity.startDetail(getContext(),
                        StoreDetailActivity.STORE_DETAIL_GAME, bean.getApp_id());
            }
        });
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Logs the focused view on every focus search, so focused must not be null here.
        Timber.e(focused.toString());
        View view = super.focusSearch(focused, direction);
        View flipFocus;
        // Moving up onto the view with id more_focus_view flips the pager to page 0 and hands
        // focus to that page's flip-focus view; if it returns null, the normal search result is
        // kept.
        if (direction == View.FOCUS_UP
                && view != null
                && view.getId() == R.id.more_focus_view) {
            mParentVp.setCurrentItem(0);
            // Requires mParentVp from setParentGragment and a GameDetailHeaderView as the pager's
            // first child, or the cast throws ClassCastException.
            GameDetailHeaderView headerView = (GameDetailHeaderView) mParentVp.getChildAt(0);
            flipFocus = headerView.getFlipFocus();
            if (flipFocus != null) {
                return flipFocus;
            }
        }
        return view;
    }

    public View getFirstFocusView() {
        // Prefers the first attached cell of the company grid, then of the related grid, and gives
        // null when both lists are empty; a non-empty list still yields null if its grid has not
        // laid out a child yet.
        return !mDatasCompany.isEmpty() ? mRvcompany.getChildAt(0)
                : !mDatasRelated.isEmpty() ? mRvRelated.getChildAt(0) : null;
    }

    public void setParentGragment(StoreGameDetailFragment fragment, ViewPager vp, AppDetailBean detailBean) {
        mParentFragment = fragment;
        mParentVp = vp;

        // A null or empty producer list hides the whole company section; otherwise the list is
        // refilled and the adapter redrawn.
        if (detailBean.getProducer_games() == null || detailBean.getProducer_games().isEmpty()) {
            mGroupCompany.setVisibility(GONE);
        } else {
            mGroupCompany.setVisibility(VISIBLE);
            mDatasCompany.clear();
            mDatasCompany.addAll(detailBean.getProducer_games());
            mCompanyName.setText(detailBean.getProducer_name());
            mAdapterCompany.notifyDataSetChanged();
            // "More" shows only above the four-item cap: five games give four cells plus the
            // label, four games give four cells and no label.
            mTvMoreCommpany.setVisibility(mDatasCompany.size() > 4 ? VISIBLE : GONE);
        }

        if (detailBean.getRelation_games() == null || detailBean.getRelation_games().isEmpty()) {
            mGroupRelated.setVisibility(GONE);
        } else {
            mGroupRelated.setVisibility(VISIBLE);
            mDatasRelated.clear();
            mDatasRelated.addAll(detailBean.getRelation_games());
            mAdapterRelated.notifyDataSetChanged();
            mTvMoreRelated.setVisibility(mDatasRelated.size() > 4 ? VISIBLE : GONE);
        }

    }

    /**
     * Cell spacing in pixels, 20dp when MelsaVioUtils.isOneTv() is true and 40dp otherwise; the
     * same value feeds both the item decorations and the gridInfo measurement.
     */
    private int getRvPadding() {
        return DensityUtil.dip2px(MelsaVioUtils.isOneTv() ? 20 : 40);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.store_game_detail_compony_more:
                // The company dialog is titled with the producer name as displayed, the related
                // one with a string resource; both receive the complete list, not just the four
                // visible cells.
                startListFragment(mDatasCompany, mCompanyName.getText().toString());
                break;
            case R.id.store_game_detail_related_more:
                startListFragment(mDatasRelated, getResources().getString(R.string.game_detail_about_game));
                break;
            default:
                break;
        }
    }

    private void startListFragment(List<GameListBean> list, String title) {
        StoreGameDetailMoreDialog fragment = new StoreGameDetailMoreDialog();
        Bundle bundle = new Bundle();
        // The cast succeeds because both lists passed in are ArrayLists.
        bundle.putSerializable(StoreGameDetailMoreDialog.EXTRA_GAME_LIST, (Serializable) list);
        bundle.putString(StoreGameDetailMoreDialog.EXTRA_GAME_TITLE, title);
        fragment.setArguments(bundle);
        // Needs mParentFragment set by setParentGragment; the dialog is shown under the tag
        // "dialog" through that fragment's child fragment manager.
        fragment.show(mParentFragment.getChildFragmentManager(), "dialog");
    }

}
