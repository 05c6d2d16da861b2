/*
 * Shows a grid of games of one selected type inside StoreDetailActivity, loaded from the store
 * service, and clicking a game opens its detail. newInstance stores the type id and title as
 * arguments, and onCreate reads them back. initViewsAndEvents builds the grid and starts loadData.
 * The adapter renders straight from mDatas, so a successful load refills that list and notifies
 * the adapter. onStart, onSuccess and onFail move the load view through its loading, success and
 * failed states, and retryLoadData repeats the request.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import com.melsavio.phoenixonelauncher.store.view.BaseGridLayoutManager;
import com.melsavio.phoenixonelauncher.store.view.FocusLayoutChangeLinstener;
import com.melsavio.phoenixonelauncher.store.view.GridSpacingItemDecortation;
import com.melsavio.phoenixonelauncher.store.view.LoadStateView;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class StoreSelectListFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "arg_param1";
    private static final String ARG_PARAM2 = "arg_param2";

    /**
     * Type id sent in the list request; it stays null when the fragment was created without
     * arguments.
     */
    private String mSelectId;
    /**
     * Title pushed to the host activity once it exists; also null without arguments.
     */
    private String mTitle;

    /**
     * Shared with the adapter by reference and only cleared and refilled in place, never
     * reassigned, so the adapter always reads the current rows.
     */
    private List<GameListBean> mDatas = new ArrayList<>();
    private RecyclerView mRv;
    private CommonAdapterRV mAdapter;

    /**
     * Use this instead of the constructor: the id and title travel in the argument bundle, which
     * Android keeps when it recreates the fragment, and onCreate reads them back.
     */
    public static StoreSelectListFragment newInstance(String id, String title) {
        StoreSelectListFragment fragment = new StoreSelectListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, id);
        args.putString(ARG_PARAM2, title);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSelectId = arguments.getString(ARG_PARAM1);
            mTitle = arguments.getString(ARG_PARAM2);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_select_list;
    }


    /**
     * A result replaces the rows of an earlier load, so a recreated view shows each game once.
     */
    protected void loadData() {
        // Asks the service for the games of type mSelectId; the 0 and 1800 passed with it are the
        // same on every request.
        HttpManager.get().getService()
                .getGameListByType(new StoreTypeListBody(mSelectId, 0, 1800))
                .compose(SchedulersCompat.<BaseResponse<List<GameListBean>>>applyIoSchedulers())
                .subscribe(new BaseObserver<BaseResponse<List<GameListBean>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<GameListBean>> listBaseResponse) {
                        // A null payload changes no rows and shows the load as failed.
                        if (listBaseResponse.getData() != null) {
                            mDatas.clear();
                            mDatas.addAll(listBaseResponse.getData());
                            mAdapter.notifyDataSetChanged();
                            showLoadStatus(LoadStateView.STATE_SUCCESS);
                            // Focus handling is registered only after the new rows are in place,
                            // and each successful load adds one more such listener.
                            mRv.addOnLayoutChangeListener(new FocusLayoutChangeLinstener(0));
                        } else {
                            showLoadStatus(LoadStateView.STATE_FAILED);
                        }
                    }

                    @Override
                    public void onFail(String msg, Throwable e) {
                        // Any failure reported through BaseObserver shows the failed state, and
                        // mDatas keeps whatever rows it held before.
                        showLoadStatus(LoadStateView.STATE_FAILED);
                    }

                    @Override
                    public void onStart(Disposable d) {
                        // Hands the subscription to the base fragment through setDisposable before
                        // the loading state appears.
                        setDisposable(d);
                        showLoadStatus(LoadStateView.STATE_LOADING);
                    }
                });
    }

    @Override
    protected void initViewsAndEvents(View view) {
        mRv = view.findViewById(R.id.store_game_select_list_rv);
        // The request starts before the layout manager and adapter are set, and the success path
        // uses mAdapter and mRv, which are assigned further down in this method.
        loadData();

        // The span count, spacing and item sizes all come from this one GridInfo, so the layout
        // manager, the spacing decoration and each cell agree. It is built from the screen width,
        // a count of 3, the dp_50 dimension and a 16:9 ratio.
        GridInfo gridInfo = Utils.getGridInfoByCountHasEdge(DensityUtil.width(), 3, getResources().getDimensionPixelOffset(R.dimen.dp_50), 16f / 9f);
        mRv.setLayoutManager(new BaseGridLayoutManager(getActivity(), gridInfo.getSpanCount()));
        mRv.addItemDecoration(new GridSpacingItemDecortation(gridInfo.getSpanCount(), gridInfo.getSpacing(), 0, true));
        mRv.setAdapter(mAdapter = new CommonAdapterRV<GameListBean>(getContext(), mDatas, R.layout.item_store_game) {
            @Override
            public void convert(ViewHolderRV holder, final GameListBean bean) {
                ImageView iv = holder.getView(R.id.item_store_game_type_img);
                ViewGroup.LayoutParams layoutParamRoot = holder.itemView.getLayoutParams();
                // Cell height is three quarters of the item width, so an item width of 400 px
                // gives a cell 300 px tall, while the cover image below takes the grid's own item
                // height.
                layoutParamRoot.height = (int) (gridInfo.getItemWidth() * 3f / 4f);
                layoutParamRoot.width = gridInfo.getItemWidth();

                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = gridInfo.getItemWidth();
                layoutParams.height = gridInfo.getItemHeight();

                LinearLayout layout = holder.getView(R.id.item_store_game_type_bottom);
                ViewGroup.LayoutParams layoutParams2 = layout.getLayoutParams();
                layoutParams2.width = gridInfo.getItemWidth();

                ImageView icon = holder.getView(R.id.item_store_game_type_icon);


                // The focus highlight is attached to the whole cell but draws its border around
                // the cover image only.
                FocusHighlightHelper.focusHighlightView(holder.itemView,
                        new FocusHighlightOptions.Builder()
                                .specifiedViewWithBorder(iv)
                                .build());

                GlideApp.with(getActivity())
                        .load(bean.getCover_hori())
                        .into(iv);
                GlideApp.with(getActivity())
                        .load(bean.getIcon_160())
                        .into(icon);
                holder.setText(R.id.item_store_game_type_tv, bean.getName());
                // Each bind sets a new listener that captures this row's bean, so a recycled cell
                // opens the game it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StoreDetailActivity.startDetail(getActivity(), StoreDetailActivity.STORE_DETAIL_GAME, bean.getApp_id());
                    }
                });
            }
        });
    }

    /**
     * The host must be a StoreDetailActivity, since the cast fails otherwise; once the activity
     * exists, this sets its title from mTitle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((StoreDetailActivity)(getActivity())).setTitle(mTitle);
    }

    /**
     * Reruns the same request with the same type id after a failed state.
     */
    @Override
    public void retryLoadData() {
        loadData();
    }
}
