/*
 * Shows a list of HomeMainPagerModel items one per page in a NoScrollViewPager, moves to the next
 * page after each item's displayTime in seconds, and stops after the last one. A Handler message
 * drives each advance: the handler calls setCurrentItem, the pager's onPageSelected callback on
 * this adapter schedules the next message, and on the last page the handler ends the round, posts
 * HomeAdDisplayStatus(false) and disposes the bus subscription. HomeAdDisplaySwitch events on
 * RxBus pause and resume the countdown, keeping the remaining time in mStopDelta. The constructor
 * subscribes, setPagerModels must come next to register the page listener and start the first
 * countdown, and release undoes both.
 */
package com.melsavio.phoenixonelauncher.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.home.rxbus.RxBus;
import com.melsavio.phoenixonelauncher.home.rxbus.event.HomeAdDisplayStatus;
import com.melsavio.phoenixonelauncher.home.rxbus.event.HomeAdDisplaySwitch;
import com.melsavio.phoenixonelauncher.home.rxbus.event.HomeFocusPostion;
import com.melsavio.phoenixonelauncher.model.HomeMainPagerModel;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.view.NoScrollViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 指定时长轮播图
 */

public class GameDisplayPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public static final String TAG = GameDisplayPagerAdapter.class.getName();
    public static final int MSG_DISPLAY_NEXT_ITEM_DELAY = 1;
    public static final int MSG_FINISH_THIS_DISPLAY = 2;
    Context mContext;
    List<HomeMainPagerModel> mPagerModels;
    /**
     * True while no advance is pending, because of a pause or a finished round; it stops repeated
     * pause or resume events from acting twice.
     */
    private boolean mIsAlreadyStopDisplay;
    /**
     * Wall-clock time in milliseconds when the pending advance is due; a pause subtracts the
     * current time from it to get the time left.
     */
    private long mNextUpdateTime;
    /**
     * Milliseconds left on the countdown when it was paused, used as the delay on resume and reset
     * to zero afterwards.
     */
    private long mStopDelta;
    /**
     * The view fields below are reassigned by every instantiateItem call, so they hold the views
     * of the most recently created page, not necessarily the visible one.
     */
    private RelativeLayout mMediumMainContentContainer;
    private ImageView mMediumCoverIconImg;
    private ImageView mRecommendedLabel;
    private ImageView mMediumIconWithoutLargePic;
    private View mMediumMainContentShadow;
    private TextView mMediumMainContentTitle;

    private Disposable mDisposableDisplaySwitch;
    private NoScrollViewPager mCZTimerViewPager;
    /**
     * Position of this carousel's row in its parent list, sent with every status and focus event
     * so listeners can tell carousels apart.
     */
    private int mPagerHolderPosition;
    /**
     * Created without a Looper, so messages run on the looper of the thread that constructs the
     * adapter; the setCurrentItem call inside needs that to be the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISPLAY_NEXT_ITEM_DELAY:
                    // Before the last page, moving on fires onPageSelected, which schedules the
                    // next advance. Example: with 3 items the message moves page 0 to 1 and 1 to
                    // 2, and at 2 it takes the else branch.
                    if (mCZTimerViewPager.getCurrentItem() < getCount() - 1) {
                        mCZTimerViewPager.setCurrentItem(mCZTimerViewPager.getCurrentItem() + 1);
                    } else {
                        // 最后一项已展示完，结束本轮播放
                        RxBus.INSTANCE.postEvent(new HomeAdDisplayStatus(false, mPagerHolderPosition));
                        // Clearing the timing fields and setting the stopped flag leave no pending
                        // countdown, and disposing the subscription stops bus switch events from
                        // restarting it.
                        mNextUpdateTime = 0;
                        mStopDelta = 0;
                        mIsAlreadyStopDisplay = true;
                        if (mDisposableDisplaySwitch != null && !mDisposableDisplaySwitch.isDisposed()) {
                            mDisposableDisplaySwitch.dispose();
                        }
                    }

                    break;
            }
        }
    };

    public GameDisplayPagerAdapter(Context context, NoScrollViewPager pager, int pagerHolderPosition) {
        super();
        mContext = context;
        mCZTimerViewPager = pager;
        mPagerHolderPosition = pagerHolderPosition;

        initRxEvent();
    }

    private void initRxEvent() {
        // Switch events are delivered on the main thread, where the pager and its callbacks run,
        // before they reach onTimerDisplayControl.
        mDisposableDisplaySwitch = RxBus.INSTANCE.toSubscriber(HomeAdDisplaySwitch.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HomeAdDisplaySwitch>() {
                    @Override
                    public void accept(HomeAdDisplaySwitch homeAdDisplaySwitch) throws Exception {
                        onTimerDisplayControl(homeAdDisplaySwitch.isStopDisplay);
                    }
                });
    }

    /**
     * Pauses the countdown when isStopDisplay is true and resumes it with the remaining time when
     * false; each direction acts only when mIsAlreadyStopDisplay changes, so duplicate events do
     * nothing. Example: with the advance due at 10000 ms, a pause at 7000 gives mStopDelta 3000; a
     * resume at 20000 schedules the advance 3000 ms later and sets mNextUpdateTime to 23000.
     */
    public void onTimerDisplayControl(Boolean isStopDisplay) {
        LogUtils.d(TAG,"GameDisplayPagerAdapter : onTimerDisplayControl: " + isStopDisplay);
        long currentTime = System.currentTimeMillis();
        if (isStopDisplay) {
            if (!mIsAlreadyStopDisplay) {
                mHandler.removeMessages(MSG_DISPLAY_NEXT_ITEM_DELAY);
                // Math.abs keeps the delta non-negative if the pause arrives after the due time
                // has passed; for example, due at 10000 and paused at 10200 gives 200.
                mStopDelta = Math.abs(currentTime - mNextUpdateTime);
                LogUtils.d(TAG,"GameDisplayPagerAdaptermStopDelta : onTimerDisplayControl: " + mStopDelta);
                mIsAlreadyStopDisplay = true;
            }
        } else {
            if (mIsAlreadyStopDisplay) {
                LogUtils.d(TAG,"GameDisplayPagerAdapter : 重新delay: "+ mStopDelta);
                mHandler.sendEmptyMessageDelayed(MSG_DISPLAY_NEXT_ITEM_DELAY, mStopDelta);
                mNextUpdateTime = currentTime + mStopDelta;
                mStopDelta = 0;
                mIsAlreadyStopDisplay = false;
            }
        }
    }


    /**
     * Ends this adapter's rotation when its pager takes another adapter: the pending advance, the
     * page listener and the switch subscription go.
     */
    public void release() {
        mHandler.removeMessages(MSG_DISPLAY_NEXT_ITEM_DELAY);
        mCZTimerViewPager.removeOnPageChangeListener(this);
        if (mDisposableDisplaySwitch != null && !mDisposableDisplaySwitch.isDisposed()) {
            mDisposableDisplaySwitch.dispose();
        }
    }

    /**
     * Registers this adapter as the pager's page listener and starts the first item's countdown,
     * while onPageSelected handles every later page. A null or empty list only registers the
     * listener and posts no start status.
     */
    public void setPagerModels(List<HomeMainPagerModel> pagerModels) {
        mPagerModels = pagerModels;
        mCZTimerViewPager.addOnPageChangeListener(this);
        if (getCount() != 0) {
            // displayTime is in seconds, so a value of 5 becomes a 5000 ms delay.
            long time = mPagerModels.get(0).displayTime * 1000;
            mNextUpdateTime = System.currentTimeMillis() + time;
            mIsAlreadyStopDisplay = false;
            mHandler.sendEmptyMessageDelayed(MSG_DISPLAY_NEXT_ITEM_DELAY, time);
            // Announces that the carousel identified by mPagerHolderPosition has started playing.
            RxBus.INSTANCE.postEvent(new HomeAdDisplayStatus(true, mPagerHolderPosition));

        }
    }


    @Override
    public int getCount() {
        return mPagerModels == null || mPagerModels.isEmpty() ? 0 : mPagerModels.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflates the page, shows the recommended label, sets the title only when showName is
        // present, and loads coverUrl into the cover image with Glide.
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_main_content_medium_item_layout, container, false);
        mMediumMainContentContainer = view.findViewById(R.id.medium_main_content_container);
        mMediumCoverIconImg = view.findViewById(R.id.medium_cover_icon_img);
        mRecommendedLabel = view.findViewById(R.id.recommended_label);
        mMediumIconWithoutLargePic = view.findViewById(R.id.medium_icon_without_large_pic);
        mMediumMainContentShadow = view.findViewById(R.id.medium_main_content_shadow);
        mMediumMainContentTitle = view.findViewById(R.id.medium_main_content_title);
        mRecommendedLabel.setVisibility(View.VISIBLE);
        if (mPagerModels.get(position).showName != null) {
            mMediumMainContentTitle.setText(mPagerModels.get(position).showName);
        }

        Glide.with(mContext).load(mPagerModels.get(position).coverUrl).into(mMediumCoverIconImg);
        container.addView(view);
        // The click listener reads the model back from this tag, so the tag must be set on each
        // page.
        view.setTag(mPagerModels.get(position));
        view.setOnClickListener(v->{
            HomeMainPagerModel model = (HomeMainPagerModel) v.getTag();
            // A display_type of game opens the game detail page and topic opens the subject detail
            // page, both keyed by packageName; any other type does nothing on click.
            if (model.display_type.equals("game")) {
                StoreDetailActivity.startDetail(v.getContext(), StoreDetailActivity.STORE_DETAIL_GAME, model.packageName);
            } else if (model.display_type.equals("topic")) {
                StoreDetailActivity.startDetail(v.getContext(), StoreDetailActivity.STORE_DETAIL_SUBJECT, model.packageName);
            }
        });

        // On gaining or losing focus, the page is highlighted or unhighlighted with the focus
        // drawable, and a HomeFocusPostion for this row is posted in both cases.
        view.setOnFocusChangeListener((v, hasFocus) ->{
            FocusHighlightOptions options=new FocusHighlightOptions.Builder()
                    .specifiedBackground(view.getResources().getDrawable(R.drawable.focus_highlight), true)
                    .build();
            FocusHighlightHelper.focusHighlightView(view , hasFocus , options);
            RxBus.INSTANCE.postEvent(new HomeFocusPostion(mPagerHolderPosition,false));
        });
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only removes the view from the pager; nothing is kept for reuse.
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each newly selected page restarts the countdown with its own display time, and removing
        // pending messages first keeps at most one advance queued, whatever caused the selection.
        long time = mPagerModels.get(position).displayTime * 1000;
        mNextUpdateTime = System.currentTimeMillis() + time;
        mHandler.removeMessages(MSG_DISPLAY_NEXT_ITEM_DELAY);
        mHandler.sendEmptyMessageDelayed(MSG_DISPLAY_NEXT_ITEM_DELAY, time);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
