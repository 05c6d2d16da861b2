/*
 * Header for a subject page showing a banner image, a brief text and a back view that carries the
 * subject name. The constructor inflates the layout into this view and sizes its children once.
 * setData then fills them from a SubjectDetailBean and can be called again to replace the content.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.Utils;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.store.bean.GridInfo;
import com.melsavio.phoenixonelauncher.store.bean.SubjectDetailBean;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

public class SubjectHeaderView extends LinearLayout implements IHeaderView {
    private TextView mTv;
    private ImageView mIv;
    private BackView mBackView;

    public SubjectHeaderView(Context context) {
        this(context, null);
    }

    public SubjectHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubjectHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_subject_header, this);
        mIv = findViewById(R.id.subject_header_img);
        mTv = findViewById(R.id.subject_header_tv);
        mBackView = findViewById(R.id.store_subject_back);
        mBackView.init();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIv.getLayoutParams();
        // Banner height is a sixth of the screen width, for example 320 px on a 1920 px wide
        // screen.
        params.height = getResources().getDisplayMetrics().widthPixels / 6;
        GridInfo gridInfo = Utils.getGridInfo(DensityUtil.width(),
                (int) getResources().getDimension(R.dimen.store_game_list_item_app_width),
                DensityUtil.dip2px(48),
                true);
        // The text gets left and right margins equal to the spacing that Utils.getGridInfo
        // computes from the screen width and the store list item width, so its edges use the same
        // spacing value as that grid.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTv.getLayoutParams();
        layoutParams.leftMargin = gridInfo.getSpacing();
        layoutParams.rightMargin = gridInfo.getSpacing();
    }

    public void setData(SubjectDetailBean bean) {
        GlideApp.with(mIv.getContext()).load(bean.getBanner()).into(mIv);
        mTv.setText(bean.getBrief());
        mBackView.setTitle(bean.getName());
    }

}
