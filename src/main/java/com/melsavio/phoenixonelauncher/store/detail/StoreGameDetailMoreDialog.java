/*
 * A full-screen dialog with a black background that lists the games passed in its arguments as a
 * grid of covers. Grid sizes come from the screen width split into three columns with a 16:9 item
 * shape. Each cell loads its cover and icon with Glide, shows the game name and highlights the
 * cover with a border while focused. Clicking a cell opens the store detail screen for that game's
 * app id.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.Utils;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.GameListBean;
import com.melsavio.phoenixonelauncher.store.bean.GridInfo;
import com.melsavio.phoenixonelauncher.store.view.BackView;
import com.melsavio.phoenixonelauncher.store.view.BaseGridLayoutManager;
import com.melsavio.phoenixonelauncher.store.view.FocusLayoutChangeLinstener;
import com.melsavio.phoenixonelauncher.store.view.GridSpacingItemDecortation;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreGameDetailMoreDialog extends DialogFragment {
    /**
     * Argument keys: the game list must be a Serializable List of GameListBean, and the title goes
     * to the back view.
     */
    public static String EXTRA_GAME_LIST = "extra_game_list";
    public static String EXTRA_GAME_TITLE = "extra_game_title";
    private List<GameListBean> mDatas = new ArrayList<GameListBean>();
    private RecyclerView mRv;
    private String mTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_store_game_detail_more, container);
        mRv = view.findViewById(R.id.dialog_detail_rv);
        // Replaces the empty initial list with the one from the arguments; the dialog needs
        // arguments, because getArguments() returning null throws NullPointerException here.
        mDatas = (List<GameListBean>) getArguments().getSerializable(EXTRA_GAME_LIST);
        mTitle = getArguments().getString(EXTRA_GAME_TITLE);

        BackView backView = view.findViewById(R.id.store_detail_back);
        // Hands the back view this dialog together with the title.
        backView.initDialog(getDialog(), mTitle);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fits three columns into the screen width with a dp_50 edge and a 16:9 ratio; the span
        // count, spacing and item sizes used below all come from this one GridInfo.
        final GridInfo gridInfo = Utils.getGridInfoByCountHasEdge(DensityUtil.width(), 3,
                getResources().getDimensionPixelOffset(R.dimen.dp_50), 16 / 9f);
        mRv.setLayoutManager(new BaseGridLayoutManager(getActivity(), gridInfo.getSpanCount()));
        // Uses the same spacing and span count as the layout manager so the decoration matches the
        // computed grid.
        mRv.addItemDecoration(new GridSpacingItemDecortation(gridInfo.getSpanCount(), gridInfo.getSpacing(), 0, true));
        mRv.setAdapter(new CommonAdapterRV<GameListBean>(getContext(), mDatas, R.layout.item_store_game) {
            @Override
            public void convert(final ViewHolderRV holder, final GameListBean bean) {
                final ImageView iv = holder.getView(R.id.item_store_game_type_img);
                ViewGroup.LayoutParams layoutParamRoot = holder.itemView.getLayoutParams();
                // The cell is three quarters as tall as it is wide; an item 400 px wide, for
                // example, gets a cell 300 px tall, leaving room under the cover for the bottom
                // bar.
                layoutParamRoot.height = (int) (gridInfo.getItemWidth() * .75f);
                layoutParamRoot.width = gridInfo.getItemWidth();

                // The cover takes the full item width and the height GridInfo computed from the
                // 16:9 ratio.
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = gridInfo.getItemWidth();
                layoutParams.height = gridInfo.getItemHeight();
                LinearLayout layout = holder.getView(R.id.item_store_game_type_bottom);
                ViewGroup.LayoutParams layoutParams2 = layout.getLayoutParams();
                layoutParams2.width = gridInfo.getItemWidth();
                ImageView icon = holder.getView(R.id.item_store_game_type_icon);

                // Hands focus changes to the highlight helper, which draws the border on the cover
                // image rather than on the whole cell.
                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        FocusHighlightHelper.focusHighlightView(
                                getDialog(),
                                holder.itemView,
                                hasFocus,
                                new FocusHighlightOptions.Builder().specifiedViewWithBorder(iv).build());
                    }
                });

                // Loads the horizontal cover into the large image and the 160 icon into the small
                // one, both tied to the host activity.
                GlideApp.with(StoreGameDetailMoreDialog.this.getActivity())
                        .load(bean.getCover_hori()).into(iv);
                GlideApp.with(StoreGameDetailMoreDialog.this.getActivity())
                        .load(bean.getIcon_160()).into(icon);
                holder.setText(R.id.item_store_game_type_tv, bean.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the game detail screen keyed by the bean's app id.
                        StoreDetailActivity.startDetail(StoreGameDetailMoreDialog.this.getActivity(),
                                StoreDetailActivity.STORE_DETAIL_GAME,
                                bean.getApp_id()
                        );
                    }
                });
            }
        });
        // Adds a FocusLayoutChangeLinstener, built with 0, to the grid's layout changes.
        mRv.addOnLayoutChangeListener(new FocusLayoutChangeLinstener(0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists, so getDialog() and its window can be used here.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Sets both sizes of the window's layout parameters to MATCH_PARENT so the dialog fills
        // the screen.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Only calls the DialogFragment version; there is no extra behaviour.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
