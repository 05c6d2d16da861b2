/*
 * Shows one category of store games as a focusable grid and fetches that category's list from the
 * server the first time the fragment becomes visible to the user. The category string arrives
 * through newInstance's argument bundle and is read back in onCreate. There it is wrapped into the
 * request body mBody, which onFirstUserVisible hands to loadDataList. initViewsAndEvents sizes the
 * grid from the game display width and binds each GameListBean to a tile whose click opens that
 * game's detail screen. Network results refill the shared mDatas list and switch the load-state
 * view between loading, success and failed.
 */
package com.melsavio.phoenixonelauncher.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.Utils;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.GameListBean;
import com.melsavio.phoenixonelauncher.store.bean.GridInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.StoreTypeListBody;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.view.CZRecyclerView;
import com.melsavio.phoenixonelauncher.store.view.GridSpacingItemDecortation;
import com.melsavio.phoenixonelauncher.store.view.LoadStateView;
import com.melsavio.phoenixonelauncher.store.view.NestedGridLayoutManager;
import com.melsavio.phoenixonelauncher.store.view.SimpleScrollListener;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class StoreGameTypeFragment extends BaseFragment {
    /**
     * Bundle key shared by newInstance, which writes the type, and onCreate, which reads it back;
     * both must use this same constant.
     */
    private static final String ARG_PARAM1 = "";

    private CZRecyclerView mRv;
    /**
     * Backing list handed to the adapter at construction; loadDataList refills this same object
     * instead of assigning a new list to the field.
     */
    private List<GameListBean> mDatas = new ArrayList<>();
    private String mType;
    private CommonAdapterRV mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Request body built once in onCreate from mType and reused when the list is fetched.
     */
    private StoreTypeListBody mBody;

    public StoreGameTypeFragment() {

    }

    /**
     * Stores the category in the arguments bundle so it survives fragment recreation; onCreate is
     * where it is read back.
     */
    public static StoreGameTypeFragment newInstance(String type) {
        StoreGameTypeFragment fragment = new StoreGameTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        mRv = view.findViewById(R.id.store_game_type_rv);
        // Asks Utils for a layout of 3 per row across the game display width, with dp_12 spacing
        // and the 1.7777778F factor. The returned GridInfo supplies the span count, spacing, and
        // item width and height used by the decoration here and by every bind below.
        final GridInfo gridInfo = Utils.getGridInfoByCount(DensityUtil.getGameShowWidth(), 3, getResources().getDimensionPixelOffset(R.dimen.dp_12), 1.7777778F);
        mRv.addItemDecoration(new GridSpacingItemDecortation(gridInfo.getSpanCount(), gridInfo.getSpacing(), 0, false));
        // The layout manager is kept in mLayoutManager so the scroll listener added later is given
        // the same instance.
        mRv.setLayoutManager(mLayoutManager = new NestedGridLayoutManager(getActivity(), gridInfo.getSpanCount()));

        mAdapter = new CommonAdapterRV<GameListBean>(getActivity(), mDatas, R.layout.item_store_game) {
            @Override
            public void convert(ViewHolderRV holder, final GameListBean gameBean) {
                ImageView iv = holder.getView(R.id.item_store_game_type_img);

                ViewGroup.LayoutParams layoutParamRoot = holder.itemView.getLayoutParams();
                // Tile height is three quarters of the item width and is set again on every bind;
                // an item width of 400 px gives a tile 300 px tall.
                layoutParamRoot.height = (int) (gridInfo.getItemWidth() * 0.75F);

                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = gridInfo.getItemWidth();
                layoutParams.height = gridInfo.getItemHeight();

                LinearLayout layout = holder.getView(R.id.item_store_game_type_bottom);
                ViewGroup.LayoutParams layoutParams2 = layout.getLayoutParams();
                layoutParams2.width = gridInfo.getItemWidth();

                // Draws the focus border around the cover image rather than the whole tile, so
                // focus is shown on the picture.
                FocusHighlightHelper.focusHighlightView(holder.itemView, new FocusHighlightOptions.Builder().
                        specifiedViewWithBorder(iv)
                        .build());
                //加载图片
                Glide.with(StoreGameTypeFragment.this).load(gameBean.getCover_hori()).into((ImageView) holder.getView(R.id.item_store_game_type_img));
                // The horizontal cover goes into the large image and the 160 icon into the small
                // icon view; Glide is bound to this fragment, so the loads follow its lifecycle.
                Glide.with(StoreGameTypeFragment.this).load(gameBean.getIcon_160()).into((ImageView) holder.getView(R.id.item_store_game_type_icon));
                holder.setText(R.id.item_store_game_type_tv, gameBean.getName());

                // The listener is set again on each bind, so a click always uses the gameBean of
                // the current binding; the detail screen opens as a game, keyed by app_id.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StoreDetailActivity.startDetail(getActivity(), StoreDetailActivity.STORE_DETAIL_GAME, gameBean.getApp_id());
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
        // The fetch waits until the fragment is first shown to the user rather than running when
        // the view is created; mBody already exists because onCreate runs first.
        loadDataList(mBody);
    }

    /**
     * Requests the game list for the body's category, applying the SchedulersCompat setup before
     * subscribing with callbacks that drive the load-state view.
     */
    private void loadDataList(StoreTypeListBody body) {
        HttpManager.get().getService().getGameListByType(body)
                .compose(SchedulersCompat.applyIoSchedulers())
                .subscribe(new BaseObserver<BaseResponse<List<GameListBean>>>() {

                    @Override
                    public void onSuccess(BaseResponse<List<GameListBean>> listBaseResponse) {
                        // Clears before adding, so a reload replaces the previous list rather than
                        // appending duplicates; the adapter is then notified and the load is
                        // marked successful.
                        mDatas.clear();
                        mDatas.addAll(listBaseResponse.getData());
                        mRv.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        showLoadStatus(LoadStateView.STATE_SUCCESS);
                    }

                    @Override
                    public void onStart(Disposable d) {
                        // Hands the subscription to the base fragment before showing the loading
                        // state.
                        setDisposable(d);
                        showLoadStatus(LoadStateView.STATE_LOADING);
                    }

                    @Override
                    public void onFail(String msg, Throwable e) {
                        // Any failure shows the failed state and ignores the message; the existing
                        // mDatas contents are left as they were.
                        showLoadStatus(LoadStateView.STATE_FAILED);
                    }
                });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_game_type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_PARAM1);
        }
        // Built even when no arguments were set, in which case mType stays null and the body
        // carries a null category; 0 and 1800 are passed through as given.
        mBody = new StoreTypeListBody(mType, 0, 1800);
    }
}
