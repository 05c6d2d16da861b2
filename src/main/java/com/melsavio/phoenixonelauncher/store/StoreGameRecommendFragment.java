/*
 * Builds a category page made of a header view followed by a grid of games for the category id
 * passed in the arguments. initViewsAndEvents creates the RecyclerView, the header and the
 * adapter, and onFirstUserVisible depends on those fields already being set. The grid layout is
 * computed from the game show width with 3 items per row. Each item is sized from that layout,
 * gets a focus highlight and two images, and opens the detail screen when clicked. On first
 * visibility, the header loads its banner, ranking and subject data, and the game list is fetched
 * and swapped into the adapter's list.
 */
package com.melsavio.phoenixonelauncher.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.melsavio.phoenixonelauncher.store.bean.GameListBean;
import com.melsavio.phoenixonelauncher.store.bean.GridInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.StoreTypeListBody;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.view.CZRecyclerView;
import com.melsavio.phoenixonelauncher.store.view.GridSpacingItemDecortation;
import com.melsavio.phoenixonelauncher.store.view.StoreHeaderView;
import com.melsavio.phoenixonelauncher.store.view.StoreSelectGridLayoutManager;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class StoreGameRecommendFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "RECOMMEND_TYPE_ID";

    private String mTypeId;

    public final String TAG = getClass().getSimpleName();

    private CZRecyclerView mRv;

    /**
     * 热门
     */
    private List<GameListBean> mDataHotList = new ArrayList<>();

    private StoreHeaderView mHeadView;

    /**
     * 热门
     */
    private CommonAdapterRV mAdapter;

    public static StoreGameRecommendFragment newInstance(String recommendType) {
        StoreGameRecommendFragment fragment = new StoreGameRecommendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, recommendType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mTypeId stays null when no arguments were set.
            mTypeId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_game_type;
    }

    @Override
    protected void onFirstUserVisible() {
        // The header's two loads and the list request below are separate calls, so each section
        // fills in independently.
        mHeadView.loadBannerRankingData();
        mHeadView.loadSubjectData();
        // The request body is built from the category id and two fixed numbers.
        loadDataList(new StoreTypeListBody(mTypeId, 0, 1800));
    }

    private void loadDataList(StoreTypeListBody body) {
        HttpManager.get().getService().getGameListByType(body).
                compose(SchedulersCompat.<BaseResponse<List<GameListBean>>>applyIoSchedulers()).
                subscribe(new BaseObserver<BaseResponse<List<GameListBean>>>() {

                    @Override
                    public void onSuccess(BaseResponse<List<GameListBean>> listBaseResponse) {
                        // Replaces the whole list with the response data, so a repeated load does
                        // not duplicate items.
                        mDataHotList.clear();
                        mDataHotList.addAll(listBaseResponse.getData());
                        mRv.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onStart(Disposable d) {
                        setDisposable(d);
                    }

                    @Override
                    public void onFail(String msg, Throwable e) {
                    }
                });
    }

    @Override
    protected void initViewsAndEvents(View view) {
        mRv = view.findViewById(R.id.store_game_type_rv);
        mHeadView = new StoreHeaderView(getActivity());
        // Binds the header to this fragment and to the RecyclerView before the grid is set up.
        mHeadView.setParent(this, mRv);
        setRvLayout();
    }

    private void setRvLayout() {
        // Asks for 3 items per row across the game show width, with a dp_12 spacing and a ratio of
        // about 16/9. The resulting gridInfo sizes both the decoration and every item.
        final GridInfo gridInfo = Utils.getGridInfoByCount(DensityUtil.getGameShowWidth(), 3,
                getResources().getDimensionPixelOffset(R.dimen.dp_12), 1.7777778f);
        mRv.addItemDecoration(new GridSpacingItemDecortation(gridInfo.getSpanCount(),
                gridInfo.getSpacing(), 0, false));

        mRv.setLayoutManager(new StoreSelectGridLayoutManager(getActivity(), gridInfo.getSpanCount(),
                R.id.item_store_game_type_ll));
        mAdapter = new CommonAdapterRV<GameListBean>(getActivity(), mDataHotList, R.layout.item_store_game) {
            @Override
            public void convert(ViewHolderRV holder, final GameListBean bean) {
                ViewGroup.LayoutParams layoutParamRoot = holder.itemView.getLayoutParams();
                // The row height is three quarters of the item width. For example, an item width
                // of 400 px gives a row 300 px high.
                layoutParamRoot.height = (int) (gridInfo.getItemWidth() * 0.75f);

                ImageView iv = holder.getView(R.id.item_store_game_type_img);
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                // The cover image takes the width and height from gridInfo.
                layoutParams.width = gridInfo.getItemWidth();
                layoutParams.height = gridInfo.getItemHeight();

                LinearLayout layout = holder.getView(R.id.item_store_game_type_bottom);
                ViewGroup.LayoutParams layoutParams2 = layout.getLayoutParams();
                // The bottom bar matches the cover width so the title lines up under the image.
                layoutParams2.width = gridInfo.getItemWidth();

                ImageView icon = holder.getView(R.id.item_store_game_type_icon);

                // The focus highlight draws its border around the cover image.
                FocusHighlightHelper.focusHighlightView(holder.itemView, new FocusHighlightOptions.Builder().specifiedViewWithBorder(iv).
                        build());

                GlideApp.with(getActivity()).load(bean.getCover_hori()).into(iv);
                GlideApp.with(getActivity()).load(bean.getIcon_160()).into(icon);
                holder.setText(R.id.item_store_game_type_tv, bean.getName());
                // Only the inner layout opens the game's detail page, using the game's app id in
                // STORE_DETAIL_GAME mode.
                holder.setOnClickListener(R.id.item_store_game_type_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreDetailActivity.startDetail(getActivity(), StoreDetailActivity.STORE_DETAIL_GAME, bean.getApp_id());
                    }
                });
            }
        };
        mRv.setAdapter(mAdapter);
        // The header is added after the adapter is attached.
        mRv.addHeaderView(mHeadView);

        mRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
