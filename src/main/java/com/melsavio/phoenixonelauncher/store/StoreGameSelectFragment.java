/*
 * Shows the featured games as a grid with 5 items per row, laid out across the game show width
 * with a device-dependent padding. Each item is sized from the computed grid, gets a highlight
 * with no scaling plus a card background, and opens a list-mode detail screen carrying the game's
 * id and name. The list is fetched on first visibility and replaces the shared list in place, and
 * the loading, success and failed states go to showLoadStatus.
 */
package com.melsavio.phoenixonelauncher.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.Utils;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.GameSelectBean;
import com.melsavio.phoenixonelauncher.store.bean.GridInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.NoneBody;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.view.GridSpacingItemDecortation;
import com.melsavio.phoenixonelauncher.store.view.LoadStateView;
import com.melsavio.phoenixonelauncher.store.view.NestedGridLayoutManager;
import com.melsavio.phoenixonelauncher.store.view.SimpleScrollListener;
import com.melsavio.phoenixonelauncher.utils.MelsaVioUtils;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏精选
 */
public class StoreGameSelectFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "";

    /**
     * mType is null when no arguments were set.
     */
    private String mType;

    private RecyclerView mRv;

    /**
     * This is the same list object given to the adapter, updated in place on each load.
     */
    private List<GameSelectBean> mDatas = new ArrayList<>();

    private CommonAdapterRV mAdapter;

    /**
     * Kept in a field so the scroll listener can be built on the same layout manager.
     */
    private GridLayoutManager mLayoutManager;

    public static StoreGameSelectFragment newInstance(String type) {
        StoreGameSelectFragment fragment = new StoreGameSelectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_select;
    }

    @Override
    protected void initViewsAndEvents(final View view) {
        mRv = view.findViewById(R.id.store_game_select_rv);
        // Requests 5 items per row with the padding from getRvPadding and a ratio of 0.5. The same
        // gridInfo drives the decoration, the span count and the item sizes.
        final GridInfo gridInfo = Utils.getGridInfoByCount(DensityUtil.getGameShowWidth(), 5, getRvPadding(), 0.5f);

        mRv.addItemDecoration(new GridSpacingItemDecortation(gridInfo.getSpanCount(),
                gridInfo.getSpacing(), 0,false));

        // The inline assignment sets mLayoutManager before the scroll listener below is built from
        // it.
        mRv.setLayoutManager(mLayoutManager = new NestedGridLayoutManager(getActivity(), gridInfo.getSpanCount()));
        mAdapter = new CommonAdapterRV<GameSelectBean>(getActivity(),
                mDatas, R.layout.item_store_game_select) {
            @Override
            public void convert(ViewHolderRV holder, final GameSelectBean gameBean) {

                ImageView iv = holder.getView(R.id.store_game_select_item_iv);
                // The highlight skips scaling, draws its border around the image and uses the
                // focus_card drawable as its background.
                FocusHighlightHelper.focusHighlightView(holder.itemView, new FocusHighlightOptions.Builder()
                        .needsScale(false)
                        .specifiedViewWithBorder(iv)
                        .specifiedBackground(view.getContext().
                                getResources().
                                getDrawable(R.drawable.focus_card), false)
                        .build());

                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = gridInfo.getItemWidth();
                layoutParams.height = gridInfo.getItemHeight();

                // Loads through the fragment rather than the activity, so Glide ties the request
                // to this fragment's lifecycle.
                GlideApp.with(StoreGameSelectFragment.this).load(gameBean.getCover()).
                        into((ImageView) holder.getView(R.id.store_game_select_item_iv));
                holder.setText(R.id.store_game_select_item_tv, gameBean.getName());

                // A click anywhere on the item opens the detail screen in STORE_SELECT_LIST mode
                // with the game's id and name.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreDetailActivity.startDetail(getActivity(),
                                StoreDetailActivity.STORE_SELECT_LIST,
                                gameBean.getId(),
                                gameBean.getName());
                    }
                });
            }
        };
        mRv.setAdapter(mAdapter);
        mRv.addOnScrollListener(new SimpleScrollListener(mLayoutManager));

        mRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        loadDataList();
    }

    private void loadDataList() {
        HttpManager.get().getService().getGameSelect(new NoneBody()).
                compose(SchedulersCompat.<BaseResponse<List<GameSelectBean>>>applyIoSchedulers()).
                subscribe(new BaseObserver<BaseResponse<List<GameSelectBean>>>() {

                    @Override
                    public void onSuccess(BaseResponse<List<GameSelectBean>> listBaseResponse) {
                        // Clearing first means each load replaces the list and never appends to
                        // it.
                        mDatas.clear();
                        mDatas.addAll(listBaseResponse.getData());
                        mRv.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        showLoadStatus(LoadStateView.STATE_SUCCESS);
                    }

                    @Override
                    public void onStart(Disposable d) {
                        setDisposable(d);
                        showLoadStatus(LoadStateView.STATE_LOADING);
                    }

                    @Override
                    public void onFail(String msg, Throwable e) {
                        showLoadStatus(LoadStateView.STATE_FAILED);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_PARAM1);
        }
    }

    private int getRvPadding() {
        // Uses 10 dp when MelsaVioUtils.isOneTv() is true and 20 dp otherwise, converted to pixels
        // by DensityUtil.dip2px.
        return DensityUtil.dip2px(MelsaVioUtils.isOneTv() ? 10 : 20);
    }
}
