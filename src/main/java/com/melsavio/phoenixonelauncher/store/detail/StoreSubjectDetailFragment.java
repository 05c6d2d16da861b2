/*
 * Shows one subject: a header built from the subject's details, above a grid of its games loaded
 * by subject id, and clicking a game opens its detail. newInstance stores the int id as an
 * argument, and onCreate reads it back. initViewsAndEvents sets up the grid, adds the header and
 * only then calls loadData. On success, the response fills both the header and mDatas, which the
 * adapter renders directly, logs a statistics event with the subject name and moves the load view
 * to success. Missing data or a failure shows the failed state instead, and retryLoadData repeats
 * the request.
 */
package com.melsavio.phoenixonelauncher.store.detail;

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
import com.melsavio.phoenixonelauncher.stat.StatisticalUtil;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.GameListBean;
import com.melsavio.phoenixonelauncher.store.bean.GridInfo;
import com.melsavio.phoenixonelauncher.store.bean.SubjectDetailBean;
import com.melsavio.phoenixonelauncher.store.bean.request.SubjectDetailBody;
import com.melsavio.phoenixonelauncher.store.view.CZRecyclerView;
import com.melsavio.phoenixonelauncher.store.view.FocusLayoutChangeLinstener;
import com.melsavio.phoenixonelauncher.store.view.GridSpacingItemDecortation;
import com.melsavio.phoenixonelauncher.store.view.LoadStateView;
import com.melsavio.phoenixonelauncher.store.view.ScrollTopGridLayoutManager;
import com.melsavio.phoenixonelauncher.store.view.SubjectHeaderView;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class StoreSubjectDetailFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "arg_param1";

    /**
     * Subject id for the request; it stays 0 when no arguments were given.
     */
    private int mSubjectId;
    /**
     * Shared by reference with the adapter and refilled in place, so the adapter always reads the
     * latest games.
     */
    private List<GameListBean> mDatas = new ArrayList<>();
    private CZRecyclerView mRv;
    private CommonAdapterRV mAdapter;
    /**
     * Created in initViewsAndEvents and added to the list before any data arrives; onSuccess fills
     * it later through setData.
     */
    private SubjectHeaderView mHeaderView;
    /**
     * Payload of the latest response. It is overwritten even when the load counts as failed, so it
     * may be null or have no game list.
     */
    private SubjectDetailBean mBean;

    /**
     * Builds the fragment with the id in its argument bundle, which Android keeps across
     * recreation and onCreate reads back.
     */
    public static StoreSubjectDetailFragment newInstance(int subjectId) {
        StoreSubjectDetailFragment fragment = new StoreSubjectDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, subjectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSubjectId = arguments.getInt(ARG_PARAM1);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_subject_detail;
    }


    protected void loadData() {
        // Asks the service for subject mSubjectId; onStart, onSuccess and onFail each set the
        // matching load state.
        HttpManager.get().getService()
                .getGameSubjectDetail(new SubjectDetailBody(mSubjectId))
                .compose(SchedulersCompat.<BaseResponse<SubjectDetailBean>>applyIoSchedulers())
                .subscribe(new BaseObserver<BaseResponse<SubjectDetailBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<SubjectDetailBean> listBaseResponse) {
                        mBean = listBaseResponse.getData();
                        // Both the bean and its game list must be non-null. Otherwise the header
                        // and grid are left untouched, no event is logged and the load shows as
                        // failed.
                        if (mBean != null && mBean.getGames() != null) {
                            mHeaderView.setData(mBean);
                            // The games replace those of an earlier load, so a recreated view
                            // shows each once.
                            mDatas.clear();
                            mDatas.addAll(mBean.getGames());
                            mAdapter.notifyDataSetChanged();
                            showLoadStatus(LoadStateView.STATE_SUCCESS);
                            // Registers focus handling once the rows are in place, here with 1 as
                            // its argument; each successful load adds another such listener.
                            mRv.addOnLayoutChangeListener(new FocusLayoutChangeLinstener(1));

                            // Sent only when both the bean and its game list are non-null, with
                            // the subject name as the event value.
                            StatisticalUtil.onEvent("subject", mBean.getName());
                        } else {
                            showLoadStatus(LoadStateView.STATE_FAILED);
                        }
                    }

                    @Override
                    public void onFail(String msg, Throwable e) {
                        // Any failure from BaseObserver shows the failed state and leaves mBean,
                        // the header and the earlier games as they were.
                        showLoadStatus(LoadStateView.STATE_FAILED);
                    }

                    @Override
                    public void onStart(Disposable d) {
                        // Hands the subscription to the base fragment before the loading state
                        // appears.
                        setDisposable(d);
                        showLoadStatus(LoadStateView.STATE_LOADING);
                    }
                });
    }

    @Override
    protected void initViewsAndEvents(View view) {
        mRv = view.findViewById(R.id.store_subject_rv);
        mHeaderView = new SubjectHeaderView(getActivity());

        // A single GridInfo supplies the span count, spacing and item sizes, so the layout
        // manager, the decoration and each cell agree. It is built from the screen width, a count
        // of 3, the dp_50 dimension and a 16:9 ratio.
        GridInfo gridInfo = Utils.getGridInfoByCountHasEdge(DensityUtil.width(), 3, getResources().getDimensionPixelOffset(R.dimen.dp_50), 16f / 9f);
        // ScrollTopGridLayoutManager receives the id of the cell's inner layout along with the
        // span count.
        mRv.setLayoutManager(new ScrollTopGridLayoutManager(getActivity(), gridInfo.getSpanCount(), R.id.item_store_game_type_ll));
        mRv.addItemDecoration(new GridSpacingItemDecortation(gridInfo.getSpanCount(), gridInfo.getSpacing(), 0, true));
        mRv.setAdapter(mAdapter = new CommonAdapterRV<GameListBean>(getContext(), mDatas, R.layout.item_store_game) {
            @Override
            public void convert(ViewHolderRV holder, final GameListBean bean) {
                ImageView iv = holder.getView(R.id.item_store_game_type_img);
                ViewGroup.LayoutParams layoutParamRoot = holder.itemView.getLayoutParams();
                // Cell height is three quarters of the item width, so an item width of 480 px
                // gives a cell 360 px tall; the cover uses the grid's item height instead.
                layoutParamRoot.height = (int) (gridInfo.getItemWidth() * 3f / 4f);
                layoutParamRoot.width = gridInfo.getItemWidth();

                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = gridInfo.getItemWidth();
                layoutParams.height = gridInfo.getItemHeight();

                LinearLayout layout = holder.getView(R.id.item_store_game_type_bottom);
                ViewGroup.LayoutParams layoutParams2 = layout.getLayoutParams();
                layoutParams2.width = gridInfo.getItemWidth();

                ImageView icon = holder.getView(R.id.item_store_game_type_icon);


                // The highlight is attached to the whole cell, with its border drawn around the
                // cover image.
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
                // Each bind sets a new listener capturing that row's bean, so a recycled cell
                // opens the game it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StoreDetailActivity.startDetail(getActivity(), StoreDetailActivity.STORE_DETAIL_GAME, bean.getApp_id());
                    }
                });
            }
        });
        // Added after the adapter is set; the header is a separate view and is not one of the rows
        // in mDatas.
        mRv.addHeaderView(mHeaderView);
        // This listener only removes itself on the first global layout pass and does nothing else.
        mRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The request starts only after the layout manager, adapter and header exist, so the
        // success path finds mAdapter and mHeaderView assigned.
        loadData();
    }


    /**
     * The host must be a StoreDetailActivity, since the cast fails otherwise; once the activity
     * exists, this calls setShowBack(false) on it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((StoreDetailActivity) (getActivity())).setShowBack(false);
    }

    /**
     * Reruns the request for the same subject id; a success refills the header and replaces the
     * games.
     */
    @Override
    public void retryLoadData() {
        loadData();
    }

}
