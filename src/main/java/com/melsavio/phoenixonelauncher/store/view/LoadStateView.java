/*
 * Shows a loading-status panel: a spinner while loading, a failure image with a retry button, a
 * no-network image whenever the device is offline, and nothing on success. Presses on retry are
 * passed to the IRetryLoadData callback if one is set. The two-argument setLoadState also hides
 * the container's other children while not successful; on success it shows them again and detaches
 * this view.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.utils.NetUtils;

public class LoadStateView extends LinearLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_FAILED = 1;
    /**
     * STATE_NO_NET has no branch of its own; the offline look comes from the connectivity check in
     * setLoadState, applied to any state but STATE_SUCCESS.
     */
    public static final int STATE_NO_NET = 2;
    public static final int STATE_SUCCESS = 3;

    private ImageView mIv;
    private TextView mTitle;
    private TextView mBtnRetry;
    private ProgressBar mPb;

    private IRetryLoadData iRetryLoadData;

    public LoadStateView(Context context) {
        this(context, null);
    }

    public LoadStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_load_state, this);
        mIv = findViewById(R.id.view_load_iv);
        mTitle = findViewById(R.id.view_load_title);
        mPb = findViewById(R.id.view_load_ing);
        mBtnRetry = findViewById(R.id.view_load_retry);
        FocusHighlightHelper.focusHighlightViewDefault(mBtnRetry);
        // Starts in the loading state, so a newly inflated panel shows the spinner.
        setLoadState(STATE_LOADING);
        mBtnRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iRetryLoadData != null) {
                    iRetryLoadData.retryLoadData();
                }
            }
        });
    }

    public void setLoadState(int state) {
        // Visibility is reset first so any state after a success shows the panel again; only
        // STATE_SUCCESS hides it.
        setVisibility(VISIBLE);
        switch (state) {
            case STATE_LOADING:
                mIv.setVisibility(GONE);
                mPb.setVisibility(VISIBLE);
                mBtnRetry.setVisibility(GONE);
                mTitle.setText(R.string.load_state_ing);
                break;
            case STATE_FAILED:
                mIv.setVisibility(VISIBLE);
                mIv.setImageResource(R.drawable.ic_load_failure);
                mPb.setVisibility(GONE);
                mBtnRetry.setVisibility(VISIBLE);
                // Focus moves to retry on failure so it can be pressed without navigating to it.
                mBtnRetry.requestFocus();
                mTitle.setText(R.string.load_state_failed);
                break;
            case STATE_SUCCESS:
                setVisibility(GONE);
                mBtnRetry.setVisibility(GONE);
                break;
        }

        // Checked after the switch so being offline overrides it: STATE_FAILED while disconnected
        // shows the no-network image and title instead, with retry still visible.
        if (!NetUtils.isConnected(getContext()) && state != STATE_SUCCESS) {
            mIv.setVisibility(VISIBLE);
            mPb.setVisibility(GONE);
            mIv.setImageResource(R.drawable.ic_no_network);
            mBtnRetry.setVisibility(VISIBLE);
            mBtnRetry.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 200);
            mTitle.setText(R.string.load_state_no_net);
        }
    }

    public void setLoadState(int state, ViewGroup viewGroup) {
        // Hides the container's children before updating, so while loading or failed only this
        // panel and the last child keep their visibility.
        handleBottomView(viewGroup, GONE);
        setLoadState(state);
        if (state == STATE_SUCCESS) {
            handleBottomView(viewGroup, VISIBLE);
            // Removes itself only while still a direct child of viewGroup, so a repeated success
            // call does not try to remove it again.
            if (getParent() == viewGroup) {
                viewGroup.removeView(this);
            }
        }
    }

    private void handleBottomView(ViewGroup viewGroup, int state) {
        // Stops one short of getChildCount(), leaving the container's last child untouched.
        for (int i = 0; i < viewGroup.getChildCount() - 1; i++) {
            viewGroup.getChildAt(i).setVisibility(state);
        }
    }

    public void setiRetryLoadData(IRetryLoadData iRetryLoadData) {
        this.iRetryLoadData = iRetryLoadData;
    }

    public interface IRetryLoadData {
        void retryLoadData();
    }

    public View getNeedFocusView() {
        return mBtnRetry;
    }
}
