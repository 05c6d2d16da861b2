/*
 * Shows the store detail page for one app package. It fetches the app's details from the server,
 * fills in the name, version, rating, brief, icon and media grid, and chooses between an open
 * button and a download or update button by comparing the installed version code with the
 * server's. Download progress comes from a local broadcast on DOWNLOAD_UPDATE, and install results
 * come from InstallManager callbacks. Clicking the download button starts, resumes or cancels a
 * TasksManager task, depending on the state of the stored task. The receiver and observer set up
 * in onViewCreated are released in onDestroy.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.home.rxbus.RxBus;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.screensaver.EventCancle;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.AppDetailBody;
import com.melsavio.phoenixonelauncher.store.download.InstallManager;
import com.melsavio.phoenixonelauncher.store.download.TasksManager;
import com.melsavio.phoenixonelauncher.store.view.GridSpacingItemDecortation;
import com.melsavio.phoenixonelauncher.store.view.LineProgressButton;
import com.melsavio.phoenixonelauncher.store.view.LoadStateView;
import com.melsavio.phoenixonelauncher.utils.AppInfoUtil;
import com.melsavio.phoenixonelauncher.utils.ImageUtil;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreAppDetailFragment extends BaseFragment implements View.OnClickListener, InstallManager.InstallObserver {


    public static final String TAG = "StoreAppDetailFragment";
    /**
     * Action of the local broadcast that carries a DownloadInfo under the extra "extra_download";
     * LocalReceiver listens for it.
     */
    public static final String DOWNLOAD_UPDATE = "download_update";
    /**
     * Argument key; although its value reads "APP_ID", it carries the package name that
     * newInstance stores and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "APP_ID";
    /**
     * Package this page describes; it stays null if the fragment was built without arguments.
     */
    private String mAppPkgName;
    private ImageView mIvIcon;
    private LineProgressButton mBtnDownload;
    private Button mBtnOpen;
    private TextView mTvName, mTvVersion, mTvIntroduce;
    private FrameLayout mBelowBg, mUpBg;
    /**
     * Backing list handed to the adapter; updateUI changes it in place so the adapter sees the new
     * items.
     */
    private List<AppDetailBean.MediaBean> mDatas = new ArrayList<>();
    private RecyclerView mRv;
    private CommonAdapterRV mAdapter;
    private RatingBar mRatingBar;
    private LinearLayout mProgressGroup;
    private ProgressBar mPb;
    private TextView mTvSpeed;
    private AppDetailBean mAppDetailBean;
    /**
     * Gates LocalReceiver. It is set true when a task is started, resumed or found in updateUI,
     * and set false only when the user cancels.
     */
    private boolean isDownloading;
    /**
     * Download label in which the size part, from "(" to the end, is drawn at 0.8 size.
     */
    private SpannableString spanDownload;
    /**
     * Update label built the same way; it stays null unless the installed version is older than
     * the server's.
     */
    private SpannableString spanUpdate;
    /**
     * Task created by the first download click when TasksManager has none for this package.
     */
    private DownloadInfo mDownloadInfo;
    private String mUpdateTxt;
    private LocalReceiver mReceiver;


    /**
     * Puts the package name into the arguments rather than a field, so it is read back in
     * onCreate.
     */
    public static StoreAppDetailFragment newInstance(String appPkgName) {
        StoreAppDetailFragment fragment = new StoreAppDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, appPkgName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAppPkgName = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The receiver and observer are registered before loading starts, so broadcasts and
        // install callbacks that arrive once the data is shown are not missed.
        super.onViewCreated(view, savedInstanceState);

        // A receiver left by an earlier view of this fragment goes first.
        if (mReceiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        mReceiver = new LocalReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(DOWNLOAD_UPDATE));

        InstallManager.get().addObserver(this);
        loadData();
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_app_detail;
    }


    /**
     * Binds the views, hides the progress group and the open button until updateUI decides what
     * applies, sets focus highlights (the download button with its own focus drawable), and sends
     * both clicks to onClick.
     */
    private void initUI(final View view) {
        mBtnDownload = view.findViewById(R.id.store_app_detail_download);
        mBtnOpen = view.findViewById(R.id.store_app_detail_open);

        mTvName = view.findViewById(R.id.store_app_detail_title);
        mTvVersion = view.findViewById(R.id.store_app_detail_version);
        mTvIntroduce = view.findViewById(R.id.store_app_detail_introduce);
        mIvIcon = view.findViewById(R.id.store_app_detail_icon);
        mBelowBg = view.findViewById(R.id.store_app_blow_bg);
        mUpBg = view.findViewById(R.id.store_app_up_bg);

        mRatingBar = view.findViewById(R.id.store_app_detail_rating);
        mRv = view.findViewById(R.id.store_app_detail_rv);
        mProgressGroup = view.findViewById(R.id.store_app_detail_progress_group);
        mPb = view.findViewById(R.id.item_app_dteail_download_progress);
        mTvSpeed = view.findViewById(R.id.item_app_dteail_download_speed);
        mProgressGroup.setVisibility(View.GONE);
        mBtnOpen.setVisibility(View.GONE);
        FocusHighlightHelper.focusHighlightViewDefault(mBtnOpen);
        FocusHighlightHelper.focusHighlightView(mBtnDownload, new FocusHighlightOptions.Builder()
                .specifiedBackground(getResources().getDrawable(R.drawable.app_download_focus), false).build());

        mBtnDownload.setOnClickListener(this);
        mBtnOpen.setOnClickListener(this);
    }

    @Override
    public void onInstalledSuccess(String packageName) {
        // Only callbacks for this page's package matter; others are ignored.
        if (packageName.equals(mAppPkgName)) {
            mBtnOpen.setVisibility(View.VISIBLE);
            mBtnOpen.invalidate();
            // The open button has just become visible, so its focus highlight is redrawn to match.
            FocusHighlightHelper.invalidateFocusView(mBtnOpen);
            mProgressGroup.setVisibility(View.GONE);
            mBtnDownload.setVisibility(View.GONE);
        }
    }

    /**
     * An install failure is ignored, so the button keeps whatever text it had.
     */
    @Override
    public void onInstalledFailed(String pakcageName) {
    }

    @Override
    public void onUnInstall(String packageName) {
        // After an uninstall, the page returns to the plain download label resource rather than
        // the size span.
        if (packageName.equals(mAppPkgName)) {
            mBtnOpen.setVisibility(View.GONE);
            mProgressGroup.setVisibility(View.GONE);
            mBtnDownload.setVisibility(View.VISIBLE);
            mBtnDownload.setText(R.string.download_download);
        }
    }

    /**
     * Passes a broadcast on only when it carries a DownloadInfo for this package and a download
     * was started or found on this page. Updates for other apps, and updates after a cancel, are
     * dropped.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("extra_download");
            if (info != null && info.getPkgName().equals(mAppPkgName) && isDownloading) {
                updateDownloadState(info);
            }

        }
    }


    /**
     * Maps a FileDownloader status to the button label, progress bar and speed text. The null
     * check skips the update when the views have not been bound yet.
     */
    public void updateDownloadState(DownloadInfo info) {
        if (mBtnDownload != null) {
            switch (info.getState()) {
                case FileDownloadStatus.error:
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_retry);
                    // setCompoundDrawables draws with the drawable's own bounds, so the retry icon
                    // is sized to its minimum size first, or it would not show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mBtnDownload.setText(getActivity().getString(R.string.download_error));
                    mBtnDownload.setCompoundDrawables(null, null, drawable, null);
                    mTvSpeed.setText("0k/s");
                    break;
                // pending, connected and started show the progress group and then fall through
                // into the progress case, which sets the label, bar and speed.
                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.started:
                    mProgressGroup.setVisibility(View.VISIBLE);
                case FileDownloadStatus.progress:
                    mBtnDownload.setText(getActivity().getString(R.string.download_detail_cancel));
                    // Percentage, e.g. sofar 2500000 of total 10000000 gives 25. With sofar and
                    // total both 0, the float division gives NaN, which the int cast turns into 0.
                    mPb.setProgress((int) (info.sofar * 100.0f / info.total));
                    // The speed value is multiplied by 1000 before formatting as bytes, e.g. 350
                    // becomes 350000 bytes, a kilobyte-scale value per second.
                    mTvSpeed.setText(Formatter.formatFileSize(getActivity(), (long) info.speed * 1000) + "/s");
                    break;
                // Paused and warn share the dialog_cancle_no label, and the speed area shows the
                // pause text instead of a rate.
                case FileDownloadStatus.paused:
                case FileDownloadStatus.warn:
                    mBtnDownload.setText(getActivity().getString(R.string.dialog_cancle_no));
                    mTvSpeed.setText(getResources().getString(R.string.download_pause_state));
                    break;
                // On completion, the installing label is shown with an empty argument; the install
                // outcome arrives later through the InstallManager callbacks.
                case FileDownloadStatus.completed:
                    mBtnDownload.setText(String.format(getActivity().getString(R.string.download_installing), ""));
                    mProgressGroup.setVisibility(View.GONE);
                    break;
            }

            // Every state except progress redraws the focus highlight; progress events leave it as
            // it is.
            if (info.getState() != FileDownloadStatus.progress) {
                updateTextState();
            }
        }
    }

    private void updateTextState() {
        // Only a focused button carries a highlight, so there is nothing to refresh otherwise.
        if (mBtnDownload.hasFocus()) {
            FocusHighlightHelper.invalidateFocusView(mBtnDownload);
        }
    }


    /**
     * Does nothing for a null bean. The blocks run in order and later ones override earlier
     * visibility: the install and update decision, then an existing task, then an install in
     * progress.
     */
    private void updateUI(AppDetailBean bean) {
        if (bean != null) {
            mTvName.setText(bean.getName());
            mTvVersion.setText(bean.getVersion_name());
            mRatingBar.setRating(bean.getRating());
            mTvIntroduce.setText(bean.getBrief());
            loadImgAndBg(bean.getIcon_512());
            final String download = String.format(getActivity().getString(R.string.download_download_detail), Formatter.formatFileSize(getActivity(), bean.getSize()));
            spanDownload = new SpannableString(download);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
            // The span starts at the first "(", so the formatted resource must contain one;
            // indexOf would return -1, and setSpan rejects a negative start.
            spanDownload.setSpan(sizeSpan, download.indexOf("("), spanDownload.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (bean.getMedia() != null) {
                // Media items replace those of an earlier load in the adapter's backing list and
                // then the whole grid is refreshed.
                mDatas.clear();
                mDatas.addAll(bean.getMedia());
                mAdapter.notifyDataSetChanged();
            }

            // An installed app gets the open button with focus. The download button appears only
            // as an update when the server's version code is higher, e.g. server 12 against
            // installed 10; at equal codes it is hidden.
            if (AppInfoUtil.isPkgInstalled(mAppPkgName)) {
                mBtnOpen.setVisibility(View.VISIBLE);
                mBtnOpen.requestFocus();
                if (bean.getVersion_code() > AppInfoUtil.getVersionCode(mAppPkgName)) {
                    mUpdateTxt = String.format(getString(R.string.download_update_detail), Formatter.formatFileSize(getActivity(), bean.getSize()));
                    spanUpdate = new SpannableString(mUpdateTxt);
                    // The same RelativeSizeSpan instance is reused for the update label.
                    spanUpdate.setSpan(sizeSpan, mUpdateTxt.indexOf("("), spanUpdate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mBtnDownload.setText(spanUpdate);
                    mBtnDownload.setVisibility(View.VISIBLE);
                } else {
                    mBtnDownload.setVisibility(View.GONE);
                }
            } else {
                mBtnOpen.setVisibility(View.GONE);
                mBtnDownload.setText(spanDownload);
                mBtnDownload.setVisibility(View.VISIBLE);
                mBtnDownload.setFocusable(true);
            }

            // A task already known to TasksManager, in any state, shows its saved progress and
            // sets isDownloading so later broadcasts are applied. The button label is not changed
            // here.
            DownloadInfo info = TasksManager.getImpl().getByPkg(mAppPkgName);
            if (info != null) {
                long sofar = TasksManager.getImpl().getSoFar(info.getDownloadId());
                long total = TasksManager.getImpl().getTotal(info.getDownloadId());
                mProgressGroup.setVisibility(View.VISIBLE);
                mBtnDownload.setVisibility(View.VISIBLE);
                mPb.setProgress((int) (sofar * 100.0f / total));
                isDownloading = true;
            }

            // An install in progress overrides the progress display with the installing label.
            if (InstallManager.get().isInstalling(mAppPkgName)) {
                mProgressGroup.setVisibility(View.GONE);
                mBtnDownload.setVisibility(View.VISIBLE);
                mBtnDownload.setText(String.format(getActivity().getString(R.string.download_installing), ""));
            }
        }
    }

    @Override
    protected void initViewsAndEvents(View view) {
        initUI(view);
        // Four-column grid with 20dp spacing between media items.
        mRv.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRv.addItemDecoration(new GridSpacingItemDecortation(4, getResources().getDimensionPixelOffset(R.dimen.dp_20), false));
        mRv.setAdapter(mAdapter = new CommonAdapterRV<AppDetailBean.MediaBean>(getActivity(), mDatas, R.layout.item_iv_app_detail) {
            @Override
            public void convert(final ViewHolderRV holder, AppDetailBean.MediaBean mediaBean) {
                ImageView ivBg = holder.getView(R.id.item_iv_app_detail);
                // Image items load their own URL; any other type loads its cover.
                GlideApp.with(getActivity()).load(mediaBean.getType().equals("image") ? mediaBean.getUrl() : mediaBean.getCover()).into(ivBg);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it matches the item's current
                        // place in the adapter.
                        showPreviewDialog(holder.getAdapterPosition());
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_app_detail_download:
                // Clicks are ignored until details have loaded, and also while the app is being
                // installed.
                if (mAppDetailBean != null) {
                    if (InstallManager.get().isInstalling(mAppPkgName)) {
                        return;
                    }

                    DownloadInfo info = TasksManager.getImpl().getByPkg(mAppPkgName);
                    if (info != null) {
                        // Clears any retry icon left by an error state before acting on the task.
                        mBtnDownload.setCompoundDrawables(null, null, null, null);
                        switch (info.getState()) {
                            case FileDownloadStatus.paused:
                            case FileDownloadStatus.warn:
                            case FileDownloadStatus.error:
                            // Stopped or failed tasks are resumed by adding them again. Active
                            // ones are cancelled. Any other state, such as completed, changes
                            // nothing.
                            case FileDownloadStatus.INVALID_STATUS:
                                mProgressGroup.setVisibility(View.VISIBLE);
                                TasksManager.getImpl().addTask(info);
                                isDownloading = true;
                                break;
                            case FileDownloadStatus.pending:
                            case FileDownloadStatus.connected:
                            case FileDownloadStatus.progress:
                            case FileDownloadStatus.started:
                                mPb.setProgress(0);
                                mTvSpeed.setText("");
                                mProgressGroup.setVisibility(View.GONE);
                                // A cancel removes the task by id and path, deletes its database
                                // row, and restores the label; EventCancle is then posted on
                                // RxBus.
                                TasksManager.getImpl().cancleDownloadById(info.getDownloadId(), info.path);
                                DBDownloadHelper.deleteInfo(getActivity(), info.getPkgName());
                                // TextUtils.isEmpty treats a null spanUpdate as empty, so an app
                                // with no update available gets the download label back.
                                mBtnDownload.setText(TextUtils.isEmpty(spanUpdate) ? spanDownload : spanUpdate);
                                isDownloading = false;
                                RxBus.INSTANCE.postEvent(new EventCancle());
                                break;
                        }
                    } else {
                        // A new task is built from the loaded details in the started state with
                        // the app type, and the label switches to cancel right away, before any
                        // broadcast arrives.
                        mDownloadInfo = new DownloadInfo(mAppDetailBean.getApp_id(), mAppDetailBean.getName(),
                                mAppDetailBean.getIcon_512(), mAppDetailBean.getDownload_url(), FileDownloadStatus.started, PackageProvider.DOWNLOAD_INFO.TYPE_APP);
                        TasksManager.getImpl().addTask(mDownloadInfo);
                        isDownloading = true;
                        mBtnDownload.setText(R.string.download_detail_cancel);
                        mProgressGroup.setVisibility(View.VISIBLE);
                    }

                    updateTextState();
                }
                break;
            case R.id.store_app_detail_open:
                // The open button becomes visible only after updateUI or an install callback; its
                // handler reads the name from the loaded details.
                AppInfoUtil.launchApp(v.getContext(), mAppPkgName, mAppDetailBean.getName(), 1);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the observer and the most recently registered receiver.
        InstallManager.get().deleteObserver(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void retryLoadData() {
        // Repeats the detail request.
        loadData();
    }



    private void loadData() {
        // The request body carries only the package name; applyIoSchedulers chooses the threads
        // the request and the callbacks run on.
        HttpManager.get().getService().getAppDetail(new AppDetailBody(mAppPkgName))
                .compose(SchedulersCompat.<BaseResponse<AppDetailBean>>applyIoSchedulers())
                .subscribe(new BaseObserver<BaseResponse<AppDetailBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<AppDetailBean> baseResponse) {
                        mAppDetailBean = baseResponse.getData();
                        // With null data, updateUI is skipped and the load shows as failed.
                        if (mAppDetailBean != null) {
                            updateUI(mAppDetailBean);
                            showLoadStatus(LoadStateView.STATE_SUCCESS);
                        } else {
                            showLoadStatus(LoadStateView.STATE_FAILED);
                        }
                    }

                    @Override
                    public void onFail(String msg, Throwable e) {
                        showLoadStatus(LoadStateView.STATE_FAILED);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        // The subscription is handed to the base fragment, and the loading state
                        // shows until a result or failure arrives.
                        setDisposable(disposable);
                        showLoadStatus(LoadStateView.STATE_LOADING);
                    }
                });
    }


    /**
     * Loads the icon with Glide and, once it is ready, colours the two background panels from it.
     */
    private void loadImgAndBg(String iconUrl) {
        GlideApp.with(mIvIcon.getContext())
                .load(iconUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The palette is built asynchronously from a bitmap copy of the icon, so
                        // the panels change colour after the icon appears.
                        Palette.from(ImageUtil.drawableToBitmap(resource)).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(@NonNull Palette palette) {
                                // The vibrant colour falls back to blue. The lower panel gets the
                                // same colour at alpha 102 of 255, which is 40% opacity.
                                int mainColor = palette.getVibrantColor(Color.BLUE);
                                int bellowColor = ColorUtils.setAlphaComponent(mainColor, 102);
                                mUpBg.setBackgroundColor(mainColor);
                                mBelowBg.setBackgroundColor(bellowColor);
                            }
                        });
                        // Returning false lets Glide still place the image into mIvIcon. A failed
                        // load also returns false and leaves the panels unchanged.
                        return false;
                    }
                })
                .into(mIvIcon);
    }


    /**
     * Opens the media preview at the clicked position with the full media list.
     */
    private void showPreviewDialog(int pos) {
        StoreGameDetailDialog fragment = new StoreGameDetailDialog();
        Bundle bundle = new Bundle();
        // The cast requires the list's runtime class to be Serializable; any other list would
        // throw ClassCastException here.
        bundle.putSerializable(StoreGameDetailDialog.EXTRA_MEDIA, (Serializable) mAppDetailBean.getMedia());
        bundle.putInt(StoreGameDetailDialog.EXTRA_POS, pos);
        fragment.setArguments(bundle);
        fragment.show(getChildFragmentManager(), "dialog");
    }
}
