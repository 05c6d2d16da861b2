/*
 * A game detail page header that shows the name, version, rating, brief, background cover, a
 * horizontal media strip, icons for supported input devices and a download/open button pair. The
 * constructor inflates the layout and initUI wires the views and the media adapter.
 * setParentGragment must come before updateUI, because updateUI looks up install and download
 * state by the stored package name and media clicks start activities through the stored fragment.
 * After that, outside code pushes download progress through updateDownloadState and install
 * results through updateInstallState, while onClick starts, resumes or cancels the task in
 * TasksManager. focusSearch moves focus down from the preview item onto the next ViewPager page
 * and remembers where it came from.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.home.rxbus.RxBus;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.screensaver.EventCancle;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.detail.GameDetailPreviewActivity;
import com.melsavio.phoenixonelauncher.store.detail.StoreGameDetailDialog;
import com.melsavio.phoenixonelauncher.store.detail.StoreGameDetailFragment;
import com.melsavio.phoenixonelauncher.store.download.InstallManager;
import com.melsavio.phoenixonelauncher.store.download.TasksManager;
import com.melsavio.phoenixonelauncher.utils.AppInfoUtil;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;
import com.melsavio.phoenixonelauncher.utils.PreferencesUtils;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GameDetailHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Preferences key for the guide; this class only ever writes true to it, in cancleGuaidAnim.
     */
    public static final String GAME_DETAIL_GUAID = "game_detail_guaid";

    private CommonAdapterRV mAdapter;
    /**
     * Backing list shared with mAdapter; updateUI appends the bean's media to it without clearing
     * it first.
     */
    private List<AppDetailBean.MediaBean> mDatas = new ArrayList<>();

    private TextView mTvName;
    private TextView mTvVersion;
    private RatingBar mRatingBar;
    private TextView mTvIntroduce;
    private ImageView mIvBg;
    /**
     * Built in updateUI from the size-bearing download label, with the part from "(" to the end
     * shrunk.
     */
    private SpannableString spanDownload;
    /**
     * Stays null unless the installed version code is lower than the bean's; onClick falls back to
     * spanDownload when it is null or empty.
     */
    private SpannableString spanUpdate;
    private LineProgressButton mBtnDownload;
    private Button mBtnOpen;
    private RecyclerView mRv;
    private StoreGameDetailFragment mParentFragment;
    private String mUpdateTxt;
    private String mGamePkgName;
    private LinearLayout mProgressGroup;
    private LinearLayout mSupportDeviceGroup;
    private TextView mTvSpeed;
    private ProgressBar mPb;
    private ImageView mIvGuaidAnim;
    private FrameLayout mHeaderGroup;
    /**
     * Record created on the first download click when TasksManager has no task for the package.
     */
    private DownloadInfo mDownloadInfo;
    private ImageView mIvGuaidBg;
    private ObjectAnimator mGuaidAnim;
    private AppDetailBean mAppDetailBean;
    /**
     * Gate for updateDownloadState: it becomes true when a download is started, resumed or found
     * in updateUI, and false on cancel.
     */
    private boolean isDownloading;
    private ViewPager mParentVp;
    /**
     * The preview view that had focus when focusSearch flipped the pager; it stays null until that
     * happens.
     */
    private View mFlipFocus;

    public GameDetailHeaderView(Context context) {
        this(context,null);
    }

    public GameDetailHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The layout is inflated into this view first, so the findViewById calls in initUI can resolve
     * the children.
     */
    public GameDetailHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_header_game_detail, this);
        mHeaderGroup = findViewById(R.id.store_game_header_group);
        initUI();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.store_game_detail_download:
                // Clicks are ignored until updateUI has supplied a bean.
                if (mAppDetailBean == null) {
                    return;
                }
                if (InstallManager.get().isInstalling(mGamePkgName)) {
                    return;
                }

                // An existing task for the package means the click resumes or cancels it; no task
                // means a new download is queued.
                final DownloadInfo info = TasksManager.getImpl().getByPkg(mGamePkgName);
                if (info != null) {
                    // Clears the retry icon that the error state sets. States not listed below,
                    // such as completed, only get this and nothing else.
                    mBtnDownload.setCompoundDrawables(null, null, null, null);
                    switch (info.getState()) {
                        // Stopped or failed tasks are resumed by queuing the same record again.
                        case FileDownloadStatus.warn:
                        case FileDownloadStatus.paused:
                        case FileDownloadStatus.error:
                        case FileDownloadStatus.INVALID_STATUS:
                            mProgressGroup.setVisibility(VISIBLE);
                            TasksManager.getImpl().addTask(info);
                            isDownloading = true;
                            break;

                        // Active tasks are cancelled: progress is reset and hidden, the task and
                        // its DB row are removed, the label is restored and EventCancle is posted.
                        case FileDownloadStatus.pending:
                        case FileDownloadStatus.connected:
                        case FileDownloadStatus.progress:
                        case FileDownloadStatus.started:
                            mPb.setProgress(0);
                            mTvSpeed.setText("");
                            mProgressGroup.setVisibility(GONE);
                            TasksManager.getImpl().cancleDownloadById(info.getDownloadId(),info.path);
                            DBDownloadHelper.deleteInfo(getContext(),  info.getPkgName());
                            // TextUtils.isEmpty is true for null, so the plain download label is
                            // used when no update label was built.
                            mBtnDownload.setText(TextUtils.isEmpty(spanUpdate)? spanDownload : spanUpdate);
                            updateTextState();
                            isDownloading = false;
                            RxBus.INSTANCE.postEvent(new EventCancle());
                            break;
                    }
                } else {
                    // New task built from the bean with state started and type game, then queued;
                    // the button turns into a cancel button at once.
                    mDownloadInfo = new DownloadInfo(mAppDetailBean.getApp_id(), mAppDetailBean.getName(),
                            mAppDetailBean.getIcon_512(), mAppDetailBean.getDownload_url(), FileDownloadStatus.started,
                            mAppDetailBean.getCover_vert(),mAppDetailBean.getCover_hori(), PackageProvider.DOWNLOAD_INFO.TYPE_GAME);
                    TasksManager.getImpl().addTask(mDownloadInfo);
                    isDownloading = true;
                    mBtnDownload.setText(R.string.download_detail_cancel);
                    mProgressGroup.setVisibility(VISIBLE);
                }
                break;

            case R.id.store_game_detail_open:
                AppInfoUtil.launchApp(view.getContext(), mGamePkgName, mAppDetailBean.getName(),0);
                break;
        }
    }

    public void updateDownloadState(DownloadInfo info) {
        // Progress pushed before a download was started or found is ignored, because isDownloading
        // is still false.
        if (mBtnDownload != null && isDownloading) {
            mProgressGroup.setVisibility(VISIBLE);
            switch (info.getState()) {
                case FileDownloadStatus.warn:
                case FileDownloadStatus.paused:
                    // Paused or warned: the label comes from dialog_cancle_no and the speed line
                    // shows the pause text.
                    mBtnDownload.setText(getContext().getString(R.string.dialog_cancle_no));
                    mTvSpeed.setText(getResources().getString(R.string.download_pause_state));
                    break;

                case FileDownloadStatus.completed:
                    // Completed: the installing label is formatted with an empty argument and the
                    // progress row is hidden.
                    mBtnDownload.setText(String.format(getContext().getString(R.string.download_installing),""));
                    mProgressGroup.setVisibility(GONE);
                    break;
                case FileDownloadStatus.error:
                    Drawable icon = getResources().getDrawable(R.drawable.ic_retry);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its intrinsic minimum size first.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    mBtnDownload.setText(getContext().getString(R.string.download_error));
                    mBtnDownload.setCompoundDrawables(null, null, icon, null);
                    mTvSpeed.setText("0k/s");
                    break;

                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.progress:
                case FileDownloadStatus.started:
                    mBtnDownload.setText(getContext().getString(R.string.download_detail_cancel));
                    // Percent done in float math; for example, 25 of 200 bytes gives 12.5, which
                    // is cast to 12.
                    mPb.setProgress((int) ((info.sofar * 100.0f) / info.total));
                    // Speed is multiplied by 1000 and formatted as bytes, so a speed of 512 is
                    // shown as the formatter's text for 512000 bytes, followed by "/s".
                    mTvSpeed.setText(Formatter.formatFileSize(getContext(), info.speed * 1000L) + "/s");
                    break;

            }
            // The frequent progress ticks skip the highlight refresh. Other states change the
            // button label, so the highlight is redrawn for them.
            if (info.getState() != FileDownloadStatus.progress) {
                updateTextState();
            }
        }
    }

    /**
     * Re-applies the focus highlight to the download button after its label changes, but only
     * while the button holds focus.
     */
    private void updateTextState() {
        if (mBtnDownload.hasFocus()) {
            FocusHighlightHelper.invalidateFocusView(mBtnDownload);
        }
    }

    /**
     * true swaps the download button for the open button. false restores the plain download label
     * (not the size span), hides the progress row and leaves isDownloading as it was.
     */
    public void updateInstallState(boolean isInstall) {
        if (isInstall) {
            Timber.e("game安装完成");
            mBtnOpen.setVisibility(VISIBLE);
            mBtnDownload.setVisibility(GONE);
        } else {
            mBtnOpen.setVisibility(GONE);
            mProgressGroup.setVisibility(GONE);
            mBtnDownload.setVisibility(VISIBLE);
            mBtnDownload.setText(R.string.download_download);
        }
    }

    public void updateUI(AppDetailBean bean) {
        // Stored first because onClick, showPreviewDialog and showSupportDevice all read it.
        mAppDetailBean = bean;
        mTvName.setText(bean.getName());
        mTvVersion.setText(bean.getVersion_name());
        mRatingBar.setRating(bean.getRating());
        mTvIntroduce.setText(bean.getBrief());
        GlideApp.with(mIvBg.getContext())
                .load(bean.getCover_hori())
                .into(mIvBg);
        // The format string must contain "(": otherwise indexOf returns -1 and setSpan throws.
        String download = String.format(getContext().getString(R.string.download_download_detail), Formatter.formatFileSize(getContext(), bean.getSize()));
        spanDownload = new SpannableString(download);
        // The same 0.8-size span object is reused for the update label below.
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        //设置字体
        spanDownload.setSpan(sizeSpan, download.indexOf("("), spanDownload.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (bean.getMedia() != null) {
            mDatas.addAll(bean.getMedia());
        }
        mAdapter.notifyDataSetChanged();

        // Installed game: the open button shows and asks for focus after 200 ms. The download
        // button becomes an update button only when the bean's version code is higher, for example
        // 12 against an installed 10; an equal code hides it.
        if (AppInfoUtil.isPkgInstalled( mGamePkgName)) {
            mBtnOpen.setVisibility(VISIBLE);
            mBtnOpen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBtnOpen.requestFocus();
                }
            },200);
            if (bean.getVersion_code() > AppInfoUtil.getVersionCode(mGamePkgName)) {
                mUpdateTxt = String.format(getContext().getString(R.string.download_update_detail), Formatter.formatFileSize(getContext(), bean.getSize()));
                spanUpdate = new SpannableString(mUpdateTxt);
                //设置字体
                spanUpdate.setSpan(sizeSpan, mUpdateTxt.indexOf("("), spanUpdate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mBtnDownload.setText(spanUpdate);
                mBtnDownload.setVisibility(VISIBLE);
            } else {
                mBtnDownload.setVisibility(GONE);
            }
        } else {
            mBtnOpen.setVisibility(GONE);
            mBtnDownload.setText(spanDownload);
            mBtnDownload.setVisibility(VISIBLE);
            // Not installed: the download button gets the sized download label and stays
            // focusable.
            mBtnDownload.setFocusable(true);
        }

        final DownloadInfo info = TasksManager.getImpl().getByPkg(mGamePkgName);
        // This request is posted after the open button's one with the same delay, so it runs last.
        // requestFocus on a GONE button does nothing, which leaves the open button focused when no
        // update is offered. A task already in progress gets no focus request.
        mBtnDownload.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(info == null || info.getState() != FileDownloadStatus.progress) {
                    mBtnDownload.requestFocus();
                }
            }
        },200);

        // Restores a task that already exists: the progress comes from TasksManager's byte counts,
        // and isDownloading lets later updateDownloadState calls through.
        if (info != null) {
            long sofar = TasksManager.getImpl().getSoFar(info.getDownloadId());
            long total = TasksManager.getImpl().getTotal(info.getDownloadId());
            mBtnDownload.setVisibility(VISIBLE);
            mProgressGroup.setVisibility(VISIBLE);
            mPb.setProgress((int) ((sofar * 100.0f) / total));
            isDownloading = true;
        }
        // A running install overrides the download state: the progress row is hidden and the
        // installing label is shown.
        if (InstallManager.get().isInstalling(mGamePkgName)) {
            mBtnDownload.setVisibility(VISIBLE);
            mProgressGroup.setVisibility(GONE);
            mBtnDownload.setText(String.format(getContext().getString(R.string.download_installing),""));
        }
        showSupportDevice();
    }

    private void initUI() {
        mBtnDownload = findViewById(R.id.store_game_detail_download);
        mBtnOpen = findViewById(R.id.store_game_detail_open);
        mTvName = findViewById(R.id.store_game_detail_title);
        mTvVersion = findViewById(R.id.store_game_detail_version);
        mTvIntroduce = findViewById(R.id.store_game_detail_introduce);
        mSupportDeviceGroup = findViewById(R.id.store_game_detail_device);
        mRatingBar = findViewById(R.id.store_game_detail_rating);
        mIvBg = findViewById(R.id.store_game_iv_bg);
        mRv = findViewById(R.id.store_game_detail_rv);
        mProgressGroup = findViewById(R.id.store_game_detail_progress_group);
        mPb = findViewById(R.id.item_game_dteail_download_progress);
        mTvSpeed = findViewById(R.id.item_game_dteail_download_speed);
        // Progress and open button start hidden; updateUI decides which to show.
        mProgressGroup.setVisibility(GONE);
        mBtnOpen.setVisibility(GONE);
        mBtnDownload.setOnClickListener(this);
        mBtnOpen.setOnClickListener(this);
       FocusHighlightHelper.focusHighlightViewDefault(mBtnOpen);
        // The download button uses its own focus background drawable instead of the default
        // highlight.
        FocusHighlightHelper.focusHighlightView(mBtnDownload,new FocusHighlightOptions.Builder()
                .specifiedBackground(getResources().getDrawable(R.drawable.app_download_focus),false).build());

        mRv.setLayoutManager(new WrapLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRv.setAdapter(mAdapter = new CommonAdapterRV<AppDetailBean.MediaBean>(getContext(), mDatas, R.layout.item_game_detail) {

            @Override
            public void convert(final ViewHolderRV holder, final AppDetailBean.MediaBean media) {
                ImageView ivBg = holder.getView(R.id.item_iv_game_detail);
                final ImageView ivVideo = holder.getView(R.id.item_iv_game_video);
                // "image" items show the URL itself; "video" items show the cover plus the play
                // overlay. Any other type leaves the recycled views as they were.
                if (media.getType().equals("image")) {
                    GlideApp.with(GameDetailHeaderView.this.getContext()).load(media.getUrl()).into(ivBg);
                        ivVideo.setVisibility(GONE);
                } else if (media.getType().equals("video")) {
                    GlideApp.with(GameDetailHeaderView.this.getContext()).load(media.getCover()).into(ivBg);
                    ivVideo.setVisibility(VISIBLE);
                }
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so it follows later changes to the
                        // adapter.
                        int pos = holder.getAdapterPosition();
                        showPreviewDialog(pos);
                    }
                });
                holder.itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        FocusHighlightHelper.focusHighlightView(view,hasFocus, new FocusHighlightOptions.Builder().build());
                        // Focusing an item loads its picture, or a video's cover, into the main
                        // background. The current drawable is the placeholder and dontAnimate is
                        // set, so the old image stays until the new one is ready.
                        String url = media.getType().equals("image") ? media.getUrl() : media.getCover();

                        if (hasFocus) {
                            GlideApp.with(mIvBg.getContext()).load(url).dontAnimate().placeholder(mIvBg.getDrawable()).into(mIvBg);
                        }
                    }
                });
            }
        });
    }

    public void showAnimLayout(){
        // Call this once at most: inflating replaces the stub, so a second lookup of the stub
        // returns null.
        ViewStub viewStub = findViewById(R.id.guaid_next_stub);
        viewStub.inflate();
        mIvGuaidAnim = findViewById(R.id.view_guaid_iv);
        mIvGuaidBg = findViewById(R.id.view_guaid_bg);
        controlGuaidAnim(true);
    }

    private void showPreviewDialog(int pos) {
        Intent intent = new Intent(getContext(), GameDetailPreviewActivity.class);
        // Sends the whole media list and the chosen index. The list is cast to Serializable, so
        // its runtime type must be serializable.
        intent.putExtra(StoreGameDetailDialog.EXTRA_MEDIA, (Serializable) mAppDetailBean.getMedia());
        intent.putExtra(StoreGameDetailDialog.EXTRA_POS, pos);
        // Only image items use the shared-element scene transition; videos start with a plain
        // transition.
        if ("image".equals(mAppDetailBean.getMedia().get(pos).getType())) {
            mParentFragment.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mParentFragment.getActivity()).toBundle());
        } else {
            mParentFragment.startActivity(intent);
        }
    }

    /**
     * Must be called before updateUI: the package name drives every install, version and task
     * lookup.
     */
    public void setParentGragment(StoreGameDetailFragment fragment,ViewPager vp,String pkg) {
        this.mParentFragment = fragment;
        mGamePkgName = pkg;
        mParentVp = vp;
    }

    // Pressing down on the preview item flips to the next page and focuses its first view
    @Override
    public View focusSearch(View focused, int direction) {
        // The default result is computed first and returned unless the preview-item case below
        // applies.
        View result = super.focusSearch(focused, direction);
        Timber.e(focused+""+direction);
        if (focused != null && focused.getId() == R.id.item_iv_game_detail_preview && direction == View.FOCUS_DOWN) {
            // Only when the pager has more than one page: it moves to page 1 and stores the old
            // focus so getFlipFocus can return it.
            if (mParentVp.getChildCount() > 1) {
                mParentVp.setCurrentItem(1);
                mFlipFocus = focused;
                // If the next header has no first focusable view, focus falls back to the default
                // search result.
                View childAt = mParentFragment.mNextHeaderView.getFirstFocusView();
                if (childAt != null) {
                    return childAt;
                }
            }
        }
        return result;
    }

    public void cancleGuaidAnim() {
        // Only stores the dismissal flag; stopping and hiding the guide is done by
        // controlGuaidAnim(false).
        if (!PreferencesUtils.getBoolean(getContext(), GAME_DETAIL_GUAID)) {
            PreferencesUtils.putBoolean(getContext(), GAME_DETAIL_GUAID, true);
        }
    }

    public void controlGuaidAnim(boolean flag) {
        if (flag) {
            // Target comes from showAnimLayout. The view moves through -8, 0 and -8 px in a 1 s
            // cycle, repeated without end; the reference is kept so it can be cancelled.
            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(mIvGuaidAnim, "translationY", -8, 0, -8);
            translationYAnim.setDuration(1000l);
            translationYAnim.setRepeatCount(ValueAnimator.INFINITE);
            translationYAnim.start();
            mGuaidAnim = translationYAnim;
        } else {
            // false stops the animation and hides the guide views.
            if (mGuaidAnim != null) {
                mGuaidAnim.cancel();
            }
            if (mIvGuaidAnim != null) {
                mIvGuaidAnim.setVisibility(GONE);
            }
            if (mIvGuaidBg != null) {
                mIvGuaidBg.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the page ends the guide's endless animation.
        if (mGuaidAnim != null) {
            mGuaidAnim.cancel();
        }
    }

    // Adds an icon for every input device the game supports
    private void showSupportDevice() {
        // zip pairs flags and icons by position, so both lists must keep the order keyboard,
        // control, mouse, handle.
        Observable<Integer> isSupport = Observable.just(
                mAppDetailBean.getKeyboard(),
                mAppDetailBean.getControl(),
                mAppDetailBean.getMouse(),
                mAppDetailBean.getHandle()
        );

        Observable<Integer> resources = Observable.just(
                R.drawable.game_icon_keyboard,
                R.drawable.game_icon_ykq,
                R.drawable.game_icon_mouse,
                R.drawable.game_icon_shoubing
        );

        Observable.zip(isSupport, resources,
                new BiFunction<Integer, Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer, Integer integer2) throws Exception {
                        // Only a flag of exactly 1 yields the icon id; anything else maps to 0 and
                        // is dropped by the filter. For example, flags 1, 0, 0, 1 add the keyboard
                        // and handle icons.
                        return integer == 1 ? integer2 : 0;
                    }
                }).filter(new Predicate<Integer>() {
            @Override
            public boolean test(Integer integer) throws Exception {
                return integer > 0;
            }
        })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // 8 dp gap to the right of each icon.
                        params.rightMargin = DensityUtil.dip2px(8);
                        ImageView iv = new ImageView(getContext());
                        iv.setLayoutParams(params);
                        iv.setImageResource(integer);
                        mSupportDeviceGroup.addView(iv);
                    }
                });
    }

    /**
     * Null until focusSearch has flipped the pager down from the preview item.
     */
    public View getFlipFocus(){
        return mFlipFocus;
    }
}
