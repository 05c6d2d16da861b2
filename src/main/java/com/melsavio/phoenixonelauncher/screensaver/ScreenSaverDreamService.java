/*
 * Runs a fullscreen, non-interactive screen saver that cross-fades a slideshow of images every few
 * seconds. When the window attaches, init asks ScreenSaverHelper for recommendation data and shows
 * the first image. After that, a Handler message drives each transition: it fades the current
 * image out, builds the next one with initImageView, fades it in, and schedules the next message
 * when the fade-in ends. The slideshow walks the recommendation list first and then the bundled
 * drawables; mListBodyIndex and mResIndex are the shared cursors, and the tag on mParentLayout
 * holds the item currently shown. Stopping the dream clears the images and, if Enter, D-pad center
 * or a touch was seen, opens the detail page or link for the tagged item.
 */
package com.melsavio.phoenixonelauncher.screensaver;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.service.dreams.DreamService;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.store.bean.request.ScreenSaverBody;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

import java.util.List;

public class ScreenSaverDreamService extends DreamService {

    private TextView mTextViewTitle;
    private TextView mTextViewBrief;

    private static final String TAG = "ScreenSaverDreamService";
    /**
     * The only message code the handler acts on; it is removed on detach and when dreaming stops,
     * so no transition fires afterwards.
     */
    private static final int DELAY_MSG_WHAT = 1;
    /**
     * Same values as ViewGroup.LayoutParams.WRAP_CONTENT and MATCH_PARENT.
     */
    private static final int WRAP_CONTENT = -2;
    private static final int MATCH_PARENT = -1;
    /**
     * The image on screen. It is replaced only after the next image's fade-in ends, so each
     * fade-out targets the outgoing image.
     */
    private ImageView mShowImageView;
    private FrameLayout mFrameLayout;
    /**
     * Cursors into mResList and mListBodys. Reads use modulo, so get() stays in range for any
     * non-negative value.
     */
    private int mResIndex = 0;
    private int mListBodyIndex = 0;
    private int[] mResList = {
            R.drawable.screen_saver_1, R.drawable.screen_saver_2, R.drawable.screen_saver_3,
            R.drawable.screen_saver_4, R.drawable.screen_saver_5
    };
    /**
     * Hold time in ms, counted from the end of each fade-in. A cycle is therefore about 5000 +
     * 2000 ms, because the 1000 ms fade-out runs inside the fade-in.
     */
    private int mDelayTime = 5000;
    /**
     * Set by input while dreaming and consumed in onDreamingStopped; input itself ends a
     * non-interactive dream.
     */
    private boolean mIsNeedStartDetailActivity = false;
    private RelativeLayout mTitleLayout;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == DELAY_MSG_WHAT) {
                AlphaAnimation endAlpha = new AlphaAnimation(1, 0);
                endAlpha.setDuration(1000);
                endAlpha.setFillAfter(true);
                // fillAfter keeps the faded image invisible until onAnimationEnd removes it, so
                // old views do not pile up in mFrameLayout.
                mShowImageView.startAnimation(endAlpha);
                endAlpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        if (mShowImageView != null) {
                            if (mShowImageView.getParent() != null) {
                                ((ViewGroup) mShowImageView.getParent()).removeView(mShowImageView);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }
                });

                // The first fetch is asynchronous, so init may have stored null. Re-reading here
                // picks up a response that arrived later; without force, the helper only refetches
                // while nothing has succeeded.
                if (mListBodys == null) {
                    mListBodys = ScreenSaverHelper.getScreenData(ScreenSaverDreamService.this, false);
                }

                final ImageView imageView = initImageView();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                        (MATCH_PARENT, MATCH_PARENT);
                // Added after the outgoing image, so it is drawn on top and fades in over 2 s
                // while the old one fades out over 1 s.
                mFrameLayout.addView(imageView, layoutParams);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(2000);
                alphaAnimation.setFillAfter(true);
                imageView.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // The next message is scheduled only after the fade-in finishes, so
                        // transitions never overlap.
                        mShowImageView = imageView;
                        mHandler.sendEmptyMessageDelayed(DELAY_MSG_WHAT, mDelayTime);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }
                });
            }
        }
    };
    /**
     * Marks that dreaming stopped, so onDreamingStarted must rebuild the image it cleared.
     */
    private boolean mHasOnPause = false;
    private FrameLayout mParentLayout;
    private List<ScreenSaverBody.RecommendBean> mListBodys;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Not interactive, so a key or touch wakes the dream. The dispatch methods only set a
        // flag, and the launch happens once dreaming stops.
        setInteractive(false);
        setFullscreen(true);
        setScreenBright(true);
        init();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending transition from touching views after the window is gone.
        if (mHandler != null) {
            mHandler.removeMessages(DELAY_MSG_WHAT);
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        LogUtils.d(TAG, "dispatchKeyEvent = " + event.toString());
        // Only the first key-down counts; repeats are ignored. The event still goes to super so
        // the default wake handling runs.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                mIsNeedStartDetailActivity = true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        LogUtils.d(TAG, "dispatchTouchEvent = " + ev.toString());
        // Only a single-finger press counts; multi-touch downs are ignored.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getPointerCount() == 1) {
            mIsNeedStartDetailActivity = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void init() {
        // A forced refresh. The helper returns its current cache before the request completes, so
        // on the very first run this is null and the first image is a bundled drawable.
        mListBodys = ScreenSaverHelper.getScreenData(this, true);
        mParentLayout = new FrameLayout(this);
        mParentLayout.setBackgroundColor(0xFF000000);
        setContentView(mParentLayout);
        mFrameLayout = new FrameLayout(this);
        mShowImageView = new ImageView(this);
        mShowImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        mParentLayout.addView(mFrameLayout, layoutParams);

        if (mListBodys == null || mListBodys.size() == 0) {
            // Example: mResIndex 0 shows screen_saver_1 and leaves the cursor at 1.
            mShowImageView.setBackgroundResource(mResList[mResIndex % mResList.length]);
            mResIndex++;
        } else {
            ScreenSaverBody.RecommendBean recommendBean = mListBodys.get(mListBodyIndex % mListBodys.size());
            GlideApp.with(this).load(recommendBean.getCover_hori()).into(mShowImageView);
            setTitleContent(View.VISIBLE, recommendBean.getName(), recommendBean.getBrief());
            // The tag records which recommendation is visible, for startDetailActivity.
            mParentLayout.setTag(recommendBean);
            mListBodyIndex++;
        }
        mFrameLayout.addView(mShowImageView, layoutParams);
        // The first transition fires 5 s after the first image is shown.
        mHandler.sendEmptyMessageDelayed(DELAY_MSG_WHAT, mDelayTime);
    }

    private void startDetailActivity() {
        // Cleared first, so a later stop without fresh input opens nothing. A null tag (a bundled
        // drawable is showing) or an unmatched type also opens nothing.
        mIsNeedStartDetailActivity = false;
        if (mParentLayout != null && mParentLayout.getTag() != null && mParentLayout.getTag() instanceof ScreenSaverBody.RecommendBean) {
            ScreenSaverBody.RecommendBean recommendBean = (ScreenSaverBody.RecommendBean) mParentLayout.getTag();
            LogUtils.d("ScreenSaverActivity", "SearchRecommendBody = " + recommendBean.toString());
            String type = recommendBean.getType();
            // game, app and topic map to the three StoreDetailActivity kinds and pass the bean's
            // rid; link opens the bean's link URI.
            if (TextUtils.equals(type, "game")) {
                StoreDetailActivity.startDetail(this, StoreDetailActivity.STORE_DETAIL_GAME, recommendBean.getRid());
            } else if (TextUtils.equals(type, "app")) {
                StoreDetailActivity.startDetail(this, StoreDetailActivity.STORE_DETAIL_APP, recommendBean.getRid());
            } else if (TextUtils.equals(type, "topic")) {
                StoreDetailActivity.startDetail(this, StoreDetailActivity.STORE_DETAIL_SUBJECT, recommendBean.getRid());
            } else if (TextUtils.equals(type, "link")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(recommendBean.getLink()));
                // started from a service context, so a new task is required
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the overlay once, above the image frame, and later calls only update it. Empty name
     * or brief keeps the previous text. Example on 1920x1080: bottom margin 1080/6 = 180 px, start
     * margin 1920/9 = 213 px.
     */
    private void setTitleContent(int visibility, String name, String brief) {
        if (mTitleLayout == null) {
            mTitleLayout = new RelativeLayout(this);
            mParentLayout.addView(mTitleLayout, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            LinearLayout linearLayout = new LinearLayout(this);
            int padding = DensityUtil.dip2px(this, 15);
            linearLayout.setPadding(padding, padding, padding, padding);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            layoutParams.bottomMargin = heightPixels / 6;
            layoutParams.setMarginStart(widthPixels / 9);
            mTitleLayout.addView(linearLayout, layoutParams);
            mTextViewTitle = new TextView(this);
            mTextViewTitle.setTextSize(20);
            mTextViewTitle.setTextColor(Color.WHITE);
            linearLayout.addView(mTextViewTitle, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            mTextViewBrief = new TextView(this);
            mTextViewBrief.setTextSize(15);
            mTextViewBrief.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams1.topMargin = DensityUtil.dip2px(this, 10);
            linearLayout.addView(mTextViewBrief, layoutParams1);
            mTitleLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(name)) {
            mTextViewTitle.setText(name);
        }
        if (!TextUtils.isEmpty(brief)) {
            mTextViewBrief.setText(brief);
        }
        mTitleLayout.setVisibility(visibility);
    }

    /**
     * Picks the next image. While recommendation items remain, it shows them in order with the
     * title overlay. Once mListBodyIndex reaches the list size, or with no list, it shows
     * drawables with the title hidden. Example with 3 items and both cursors at 0: items 0–2 show,
     * then drawables 1–5; on the fifth, mResIndex reaches 5 and both cursors reset, so the items
     * come back.
     */
    private ImageView initImageView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (mListBodys == null || mListBodys.size() == 0 || mListBodyIndex == mListBodys.size()) {
            imageView.setBackgroundResource(mResList[mResIndex % mResList.length]);
            setTitleContent(View.GONE, null, null);
            mParentLayout.setTag(null);
            mResIndex++;
            if (mResIndex == mResList.length) {
                mResIndex = 0;
                mListBodyIndex = 0;
            }
        } else {
            ScreenSaverBody.RecommendBean recommendBean = mListBodys.get(mListBodyIndex % mListBodys.size());
            GlideApp.with(this).load(recommendBean.getCover_hori()).into(imageView);
            setTitleContent(View.VISIBLE, recommendBean.getName(), recommendBean.getBrief());
            mParentLayout.setTag(recommendBean);
            mListBodyIndex++;
        }
        return imageView;
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        if (mShowImageView != null && mHasOnPause) {
            mHasOnPause = false;
            mShowImageView = initImageView();
            mFrameLayout.addView(mShowImageView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            mHandler.sendEmptyMessageDelayed(DELAY_MSG_WHAT, mDelayTime);
        }
    }

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();
        if (mHandler != null) {
            mHandler.removeMessages(DELAY_MSG_WHAT);
        }
        mHasOnPause = true;
        mShowImageView.clearAnimation();
        mFrameLayout.removeAllViews();
        if (mIsNeedStartDetailActivity) {
            startDetailActivity();
        }
    }

}
