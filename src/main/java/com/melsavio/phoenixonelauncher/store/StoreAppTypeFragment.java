/*
 * Shows a grid of apps for one store category and opens an app's detail screen on click. onCreate
 * builds the request body from the category argument, and initViewsAndEvents sizes the grid and
 * binds the adapter to the still-empty mDatas. On first visibility, loadDataList sends that body
 * and refills mDatas in place. It then refreshes the grid and switches the load state view between
 * loading, success and failed.
 */
package com.melsavio.phoenixonelauncher.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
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
import com.melsavio.phoenixonelauncher.store.bean.GameListBean;
import com.melsavio.phoenixonelauncher.store.bean.GridInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.StoreTypeListBody;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.view.GridSpacingItemDecortation;
import com.melsavio.phoenixonelauncher.store.view.LoadStateView;
import com.melsavio.phoenixonelauncher.store.view.NestedGridLayoutManager;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;
import com.melsavio.phoenixonelauncher.widget.CZBaseRecyclerView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class StoreAppTypeFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "";

    private String mType;
    private CZBaseRecyclerView mRv;
    /**
     * The same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private List<GameListBean> mDatas = new ArrayList<>();
    private CommonAdapterRV mAdapter;
    /**
     * Built in onCreate from the category type with the fixed values 0 and 1800, and reused for
     * every load.
     */
    private StoreTypeListBody mBody;

    public static StoreAppTypeFragment newInstance(String type) {
        StoreAppTypeFragment fragment = new StoreAppTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void onFirstUserVisible() {
        // mBody must already exist, which onCreate guarantees before the view is shown.
        loadDataList(mBody);
    }

    private void loadDataList(StoreTypeListBody body) {
        HttpManager.get().getService().getAppListByType(body)
                .compose(SchedulersCompat.<BaseResponse<List<GameListBean>>>applyIoSchedulers())
                .subscribe(new BaseObserver<BaseResponse<List<GameListBean>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<GameListBean>> listBaseResponse) {
                        // Clear then addAll keeps the list instance the adapter holds; assigning a
                        // new list would leave the adapter bound to the old one.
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
    protected void initViewsAndEvents(View view) {
        mRv = view.findViewById(R.id.store_app_type_rv);
        // Column count and spacing come from the display width, the app icon size dimension and
        // 52dp converted to pixels.
        GridInfo gridInfo = Utils.getGridInfo(DensityUtil.getGameShowWidth(),
                (int) getResources().getDimension(R.dimen.app_list_item_appsize)
                , DensityUtil.dip2px(52), false
        );

        // The decoration and the layout manager take the same span count, so the spacing lines up
        // with the columns.
        mRv.addItemDecoration(new GridSpacingItemDecortation(gridInfo.getSpanCount(), gridInfo.getSpacing(), 0, false));
        mRv.setLayoutManager(new NestedGridLayoutManager(getActivity(), gridInfo.getSpanCount()));
        // The adapter is created over the empty mDatas, so the grid shows nothing until
        // loadDataList fills the list.
        mRv.setAdapter(mAdapter = new CommonAdapterRV<GameListBean>(getActivity(), mDatas, R.layout.item_store_app) {
            @Override
            public void convert(ViewHolderRV holder, final GameListBean bean) {
                ImageView iv = holder.getView(R.id.store_app_item_icon);
                GlideApp.with(getActivity()).load(bean.getIcon_512()).into(iv);

                // The focus highlight draws a border on the icon and puts the circular focus
                // drawable behind the item.
                FocusHighlightHelper.focusHighlightView(holder.itemView,
                        new FocusHighlightOptions.Builder()
                                .specifiedViewWithBorder(iv)
                                .specifiedBackground(holder.itemView.getResources().getDrawable(R.drawable.focus_circle_app), true)
                                .build());

                holder.setText(R.id.store_app_item_title, bean.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // bean is final, so each click opens the detail screen in app mode for the
                        // item bound to that holder.
                        StoreDetailActivity.startDetail(v.getContext(), StoreDetailActivity.STORE_DETAIL_APP, bean.getApp_id());
                    }
                });
            }
        });


        mRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_app_type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mType stays null, and the body below is built with a null type.
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_PARAM1);
        }
        mBody = new StoreTypeListBody(mType, 0, 1800);
    }
}
