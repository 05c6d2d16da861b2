/*
 * Builds the top block of the store page: a large banner with a game name and icon, a grid of up
 * to four recommended games, a weekly ranking list and a column of subject banners. The
 * constructor inflates the layout, sizes the header and binds each list to one of the public data
 * lists, which stay empty until loadBannerRankingData and loadSubjectData fill them from the
 * network. Focus on a recommended or ranking item goes through showBannerInfo to redraw the large
 * banner, and the banner's click listener opens whatever game it last showed. focusSearch turns
 * D-pad moves into scrolling of the parent RecyclerView and showing or hiding its top through
 * StoreSelectGridLayoutManager, so setParent must be called before data loads or focus moves. A
 * guide animation runs until the user first moves down out of the header, which is then recorded
 * in preferences.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.common.Utils;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.store.StoreGameRecommendFragment;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.GameListBean;
import com.melsavio.phoenixonelauncher.store.bean.SubjectBean;
import com.melsavio.phoenixonelauncher.store.bean.request.NoneBody;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.utils.MelsaVioUtils;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;
import com.melsavio.phoenixonelauncher.utils.PreferencesUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that inflates its own children; the one- and two-argument constructors delegate
 * to the three-argument one, where every view and listener is set up.
 */
public class StoreHeaderView extends LinearLayout implements IHeaderView {

    private ImageView mBannerBigIv;
    private RecyclerView mRvRecommend, mRvSubject;
    private CZRecyclerView mRvRanking;

    private LinearLayout mHeaderLl;
    private RelativeLayout mBannerParent;
    private TextView mBannerName;
    private ImageView mBannerIcon;
    private CommonAdapterRV mRecommendAdapter, mRankingAdapter, mSubjectAdapter;

    /**
     * These lists are filled in place by the load methods and read by the adapters built in the
     * hand* methods, so they are cleared and refilled rather than reassigned.
     */
    public List<GameListBean> mDataBanner = new ArrayList<>();
    public List<GameListBean> mDataRanking = new ArrayList<>();
    public List<SubjectBean> mDataSubject = new ArrayList<>();
    List<ImageView> mBannerIv = new ArrayList<>();

    /**
     * One ninth of the header height, set as a side effect of getHeaderHeight; every ranking row
     * and the ranking title use it, so it must be computed before handRankingData runs.
     */
    private int mRankingItemHeight;

    private ImageView mIvGuaidAnim;
    private ImageView mIvGuaidBg;
    private ObjectAnimator mGuaidAnim;
    /**
     * Preference flag; once it is true, initUI no longer inflates the guide and focusSearch no
     * longer tries to stop it.
     */
    private static final String KEY_GUAID_NEXT = "key_gusaid_next";

    private RecyclerView mParentRv;
    /**
     * The last animated value applied in animScrollBanner, so each animation frame scrolls only
     * the distance added since the previous frame.
     */
    private int oldScrollDistance = 0;

    private StoreGameRecommendFragment mParentFragment;

    public StoreHeaderView(Context context) {
        this(context, null);
    }

    public StoreHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's children to this view, which the
        // findViewById calls in initUI depend on.
        LayoutInflater.from(context).inflate(R.layout.view_store_header, this);

        initUI();


        // setHeaderHeight must run before handRankingData, because the ranking title built there
        // reads mRankingItemHeight.
        setHeaderHeight();
        handRecommendData();
        handRankingData();
        handSubjectData();

        // The listener removes itself on the first global layout and does nothing else.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //视图树监听移除销毁。
                StoreHeaderView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }


    private void handRecommendData() {
        // Four columns; with getItemCount capped at four, the recommendations fill a single row.
        mRvRecommend.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // Gap between grid cells: 4 dp when MelsaVioUtils.isOneTv() is true, otherwise 8 dp,
        // converted to pixels.
        int space =Utils.convertDpToPixel(getContext(), MelsaVioUtils.isOneTv() ? 4 : 8);
        mRvRecommend.addItemDecoration(new GridSpacingItemDecortation(4,space,false));

        mRvRecommend.setAdapter(mRecommendAdapter = new CommonAdapterRV<GameListBean>(getContext(), mDataBanner,
                R.layout.item_iv) {
            @Override
            public void convert(ViewHolderRV holder, final GameListBean bean) {
                // The cover is requested at the item view's current width and height.
                GlideApp.with(getContext()).load(bean.getCover_hori())
                        .override(holder.itemView.getWidth(), holder.itemView.getHeight())
                        .into((ImageView) holder.getView(R.id.item_iv));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StoreDetailActivity.startDetail(getContext(), StoreDetailActivity.STORE_DETAIL_GAME, bean.getApp_id());
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Caps the grid at four items: a list of 7 games shows 4, a list of 3 shows 3.
                return super.getItemCount()<=4 ? super.getItemCount() : 4;
            }
        });

        mRecommendAdapter.setOnViewHolderFocusChangeListener(new BaseAdapter.OnViewHolderFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus, RecyclerView.ViewHolder viewHolder, int position) {
                // This grid has no header row, so the adapter position indexes mDataBanner
                // directly.
                if (hasFocus)
                    showBannerInfo(mDataBanner.get(position));
            }
        });

        // The tag is set by showBannerInfo; until a banner has been shown it is null and a click
        // does nothing.
        mBannerParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameListBean bean = (GameListBean) view.getTag();
                if (bean != null) {
                    StoreDetailActivity.startDetail(getContext(), StoreDetailActivity.STORE_DETAIL_GAME, bean.getApp_id());
                }
            }
        });
    }


    private void handRankingData() {
        mRvRanking.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvRanking.setAdapter(mRankingAdapter = new CommonAdapterRV<GameListBean>(getContext(), mDataRanking,
                R.layout.item_store_header_ranking) {
            @Override
            public void convert(ViewHolderRV holder, final GameListBean bean) {
                // Each row's height is forced to mRankingItemHeight, so the title plus rows fit
                // the header; for a 675 px header each row is 75 px.
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = mRankingItemHeight;
                ImageView icon = holder.getView(R.id.item_store_header_ranking_iv);
                LinearLayout layout = holder.getView(R.id.item_store_header_ranking_ll);
                // Listeners are recreated on every bind, so they always refer to the bean and
                // holder of the current binding.
                holder.itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        FocusHighlightHelper.focusHighlightView(view,hasFocus,new FocusHighlightOptions());

                        // the list has a header view at position 0
                        if (hasFocus)
                            showBannerInfo(mDataRanking.get(holder.getAdapterPosition() - 1));
                    }
                });
                GlideApp.with(getContext()).load(bean.getIcon_160()).into(icon);
                holder.setText(R.id.item_store_header_ranking_tv, bean.getName());

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StoreDetailActivity.startDetail(getContext(), StoreDetailActivity.STORE_DETAIL_GAME, bean.getApp_id());
                    }
                });

                // ENTER pressed down on the inner layout triggers the row's click listener;
                // returning false lets the key event continue to other handlers.
                layout.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                            holder.itemView.performClick();
                        return false;
                    }
                });
            }
        });

        // The title row is built in code and added as the list's header view, which shifts adapter
        // positions by one.
        TextView rankingTv = new TextView(getContext());
        rankingTv.setText(R.string.week_ranking);
        rankingTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_14));
        // The 44 dp height given here is replaced by mRankingItemHeight two lines below, so the
        // title matches the ranking rows.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(getContext(),44));
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_24);
        params.height =mRankingItemHeight;
        Drawable drawable = getResources().getDrawable(R.drawable.ic_ranking);
        // setCompoundDrawables draws with the bounds the drawable already has, so they are set to
        // its intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rankingTv.setCompoundDrawables(drawable, null, null, null);
        rankingTv.setCompoundDrawablePadding(Utils.convertDpToPixel(getContext(),8));
        rankingTv.setLayoutParams(params);
        rankingTv.setGravity(Gravity.CENTER_VERTICAL);
        mRvRanking.addHeaderView(rankingTv);
    }

    private void handSubjectData() {
        mRvSubject.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvSubject.setAdapter(mSubjectAdapter = new CommonAdapterRV<SubjectBean>(getContext(), mDataSubject,
                R.layout.item_iv_match) {
            @Override
            public void convert(ViewHolderRV holder, final SubjectBean bean) {
                final ImageView iv = holder.getView(R.id.item_iv_match);
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                // Banner width comes from DensityUtil and height is one sixth of it; a width of
                // 1200 px gives a height of 200 px.
                layoutParams.width = DensityUtil.getGameShowWidth();
                layoutParams.height = layoutParams.width / 6;
                GlideApp.with(getContext()).load(bean.getBanner()).into(iv);
                iv.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Subject banners get the focus highlight without scaling.
                        FocusHighlightHelper.focusHighlightView(iv,hasFocus,new FocusHighlightOptions.Builder().needsScale(false).build());
                    }
                });
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Subjects are opened by id, passed as a string built by concatenation.
                        StoreDetailActivity.startDetail(getContext(), StoreDetailActivity.STORE_DETAIL_SUBJECT, "" + bean.getId());
                    }
                });
            }
        });

    }

    /**
     * Requires setParent first, since the load state is reported to the parent fragment. The
     * banner and ranking requests each have their own subscriber that fills its list, while the
     * zipped stream only reports the load state and ignores the combined list it builds.
     */
    public void loadBannerRankingData() {
        mParentFragment.showLoadStatus(LoadStateView.STATE_LOADING);

        Observable<BaseResponse<List<GameListBean>>> observableBanner = HttpManager.get().getService().getGameBannerList(new NoneBody())
                .compose(SchedulersCompat.<BaseResponse<List<GameListBean>>>applyIoSchedulers());

        observableBanner.subscribe(new BaseObserver<BaseResponse<List<GameListBean>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<GameListBean>> listBaseResponse) {
                        // If the response has no items, the list is left empty and neither the
                        // banner nor the grid is refreshed.
                        mDataBanner.clear();
                        mDataBanner.addAll(listBaseResponse.getData());
                        if (!mDataBanner.isEmpty()){
                            // Shows the first banner entry by default until a grid item gets
                            // focus.
                            showBannerInfo(mDataBanner.get(0));
                            mRecommendAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(String msg, Throwable e) {

                    }
                });

        Observable<BaseResponse<List<GameListBean>>> observableRanking = HttpManager.get().getService().getGameRankingList(new NoneBody())
                .compose(SchedulersCompat.<BaseResponse<List<GameListBean>>>applyIoSchedulers());
        observableRanking.subscribe(new BaseObserver<BaseResponse<List<GameListBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<GameListBean>> listBaseResponse) {
                mDataRanking.clear();
                mDataRanking.addAll(listBaseResponse.getData());
                LogUtils.v("loadRankingData == " + mDataRanking.size());
                // The adapter is set again before notifyDataSetChanged when new ranking data
                // arrives.
                mRvRanking.setAdapter(mRankingAdapter);
                mRankingAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String msg, Throwable e) {

            }
        });

        // The zip pairs one banner response with one ranking response; an error from either source
        // ends it in onError.
        Observable.zip(observableBanner, observableRanking, new BiFunction<BaseResponse<List<GameListBean>>, BaseResponse<List<GameListBean>>, List<GameListBean>>() {
            @Override
            public List<GameListBean> apply(BaseResponse<List<GameListBean>> bannerData, BaseResponse<List<GameListBean>> rankingData) throws Exception {
                List<GameListBean> result = new ArrayList<>();
                result.addAll(bannerData.getData());
                result.addAll(rankingData.getData());
                return result;
            }
        }).subscribe(new Observer<List<GameListBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<GameListBean> gameListBeans) {

            }

            @Override
            public void onError(Throwable e) {
                // Any error from either request marks the whole load as failed.
                mParentFragment.showLoadStatus(LoadStateView.STATE_FAILED);
            }

            @Override
            public void onComplete() {
                // Success is reported only when the zipped stream completes.
                mParentFragment.showLoadStatus(LoadStateView.STATE_SUCCESS);
            }
        });

    }

    /**
     * Loads subjects independently of the banner and ranking data and does not change the parent's
     * load state.
     */
    public void loadSubjectData() {
        HttpManager.get().getService().getGameSubjectList(new NoneBody())
                .compose(SchedulersCompat.<BaseResponse<List<SubjectBean>>>applyIoSchedulers()).
                subscribe(new BaseObserver<BaseResponse<List<SubjectBean>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<SubjectBean>> listBaseResponse) {
                        mDataSubject.clear();
                        mDataSubject.addAll(listBaseResponse.getData());
                        LogUtils.v("loadSubjectData == " + mDataSubject.size());
                        mRvSubject.setAdapter(mSubjectAdapter);
                        mSubjectAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFail(String msg, Throwable e) {

                    }
                });
    }

    private void showBannerInfo(final GameListBean bean) {
        // Posting runs the update on the banner view's UI thread queue, so this method can be
        // called from focus listeners and network callbacks alike.
        mBannerBigIv.post(new Runnable() {
            @Override
            public void run() {
                mBannerName.setText(bean.getName());
                Glide.with(getContext()).load(bean.getIcon_160()).into(mBannerIcon);
                // The current drawable is used as the placeholder and dontAnimate skips the
                // crossfade, so the previous cover stays visible until the new one replaces it at
                // once.
                GlideApp.with(getContext()).load(bean.getCover_hori())
                        .override(mBannerBigIv.getWidth(), mBannerBigIv.getHeight())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(mBannerBigIv.getDrawable())
                        .into(mBannerBigIv);

                // Stores the shown game for the banner's click listener.
                mBannerParent.setTag(bean);
            }
        });
    }


    private void setHeaderHeight() {
        // The cast requires the layout to place mHeaderLl inside a FrameLayout.
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mHeaderLl.getLayoutParams();
        params1.height = getHeaderHeight();
        mHeaderLl.setLayoutParams(params1);
    }

    /**
     * Besides returning the height, sets mRankingItemHeight; it is called from setHeaderHeight and
     * again from animScrollBanner.
     */
    private int getHeaderHeight() {
        int headerWidth = DensityUtil.getGameShowWidth();
        // Width minus 12 dp, scaled by 45/64 and then by 3/4. For a width of 1304 px where 12 dp
        // is 24 px: (1304 - 24) * 45/64 = 900, times 3/4 = 675 px, and 675 / 9 gives 75 px ranking
        // rows.
        int height = (int) ((headerWidth - DensityUtil.dip2px(12.0f)) * 45.0f / 64.0f * 3.0f / 4.0f);

        mRankingItemHeight = height / 9;
        return height;
    }


    private void initUI() {
        mBannerBigIv = findViewById(R.id.store_header_banner_big);
        mRvRecommend = findViewById(R.id.store_header_banner_rv);
        mRvSubject = findViewById(R.id.store_header_subject_rv);
        mHeaderLl = findViewById(R.id.store_header_first_ll);
        mRvRanking = findViewById(R.id.store_header_rv_ranking);
        mBannerIcon = findViewById(R.id.store_header_banner_icon);
        mBannerName = findViewById(R.id.store_header_banner_name);
        mBannerParent = findViewById(R.id.store_header_banner_rl);

        FocusHighlightHelper.focusHighlightView(mBannerParent,
                new FocusHighlightOptions.Builder().needsScale(false).build());

        // The guide stub is inflated and animated only while the preference flag is still false.
        if (!PreferencesUtils.getBoolean(mBannerParent.getContext(), KEY_GUAID_NEXT)) {
            ViewStub viewStub = findViewById(R.id.guaid_next_stub);
            viewStub.inflate();
            mIvGuaidAnim = findViewById(R.id.view_guaid_iv);
            mIvGuaidBg = findViewById(R.id.view_guaid_bg);
            floatAnim(true);
        }
    }


    /**
     * true starts the guide animation; false cancels it and hides both guide views. The null
     * checks are needed because the guide views exist only when the stub was inflated.
     */
    private void floatAnim(boolean flag) {

        if (flag) {
            // Bobs the guide arrow between -8 and 0 px, once per second, until the guide is
            // hidden, which stops the animator.
            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(mIvGuaidAnim, "translationY", -8.0f, 0, -8.0f);
            translationYAnim.setDuration(1000);
            translationYAnim.setRepeatCount(ValueAnimator.INFINITE);
            translationYAnim.start();
            mGuaidAnim = translationYAnim;
        } else {
            if (mGuaidAnim != null)
                mGuaidAnim.cancel();
            if (mIvGuaidAnim != null)
                mIvGuaidAnim.setVisibility(GONE);
            if (mIvGuaidBg != null)
                mIvGuaidBg.setVisibility(GONE);
        }
    }

    /**
     * Must be called before loadBannerRankingData and before any focus handling, because both
     * dereference these fields.
     */
    public void setParent(StoreGameRecommendFragment fragment, RecyclerView rv) {
        mParentFragment = fragment;
        mParentRv = rv;
    }

    /**
     * Adjusts scrolling for three cases and then always leaves the choice of the next focused view
     * to the superclass.
     */
    @Override
    public View focusSearch(View focused, int direction) {

        // Moving down from a recommended item, the ranking list or a ranking row scrolls the
        // header out of view. The first time, the preference flag is set and the guide is stopped
        // and hidden.
        if (focused != null && (focused.getId() == R.id.item_iv ||
                focused.getId() == R.id.store_header_rv_ranking ||
                focused.getId() == R.id.item_store_header_ranking_container)
                && direction == FOCUS_DOWN) {
            animScrollBanner();

            if (!PreferencesUtils.getBoolean(getContext(), KEY_GUAID_NEXT)) {
                PreferencesUtils.putBoolean(getContext(), KEY_GUAID_NEXT, true);
                floatAnim(false);
            }
        }

        // Moving in any direction except down from the first attached subject view scrolls the
        // parent list back to the top and shows its top part. indexOfChild counts attached child
        // views, not adapter positions.
        if (focused != null && focused.getId() == R.id.item_iv_match && direction != FOCUS_DOWN &&
                mRvSubject.indexOfChild(focused) == 0) {
            mParentRv.smoothScrollToPosition(0);
            StoreSelectGridLayoutManager manager = (StoreSelectGridLayoutManager) mParentRv.getLayoutManager();
            manager.showTop();
        }

        // Moving up from the banner or from a ranking row shows the parent's top part again.
        if (direction == FOCUS_UP) {
            boolean isFocusBanner = focused.getId() == R.id.store_header_banner_rl;
            boolean rankingFocused = focused.getId() == R.id.item_store_header_ranking_container;
            if (isFocusBanner ||rankingFocused){
                StoreSelectGridLayoutManager manager = (StoreSelectGridLayoutManager) mParentRv.getLayoutManager();
                manager.showTop();
            }
        }

        return super.focusSearch(focused, direction);
    }
    /**
     * Hides the parent's top, then scrolls the parent by the header height over 333 ms; on OneTv
     * the manager's getScrollY() is subtracted from that distance.
     */
    private void animScrollBanner() {
        final StoreSelectGridLayoutManager manager = (StoreSelectGridLayoutManager) mParentRv.getLayoutManager();
        manager.hideTop();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
                getHeaderHeight() - (MelsaVioUtils.isOneTv() ? manager.getScrollY() : 0)).setDuration(333);
        valueAnimator.start();
        // Quintic ease-out: at t = 0.5 it returns (-0.5)^5 + 1 = 0.96875, so almost all of the
        // distance is covered in the first half of the animation.
        Interpolator sQuinticInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };
        valueAnimator.setInterpolator(sQuinticInterpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                // Scrolls only the change since the last frame; values 0, 120 and 300 scroll by
                // 120 and then 180. A negative change is clamped to zero, so this never scrolls
                // back up.
                int offset = value - oldScrollDistance;
                mParentRv.scrollBy(0, offset<0 ? 0 :offset);
                oldScrollDistance = value;
            }
        });
    }
}
