/*
 * Forms the header of the download page: a list of running or paused downloads, plus an installed
 * label and a divider. The constructor builds the list over the list TasksManager returns. Each
 * row shows icon, name, progress and speed, with buttons to start or pause, to cancel, and to open
 * the app's detail page. The owning fragment, when given, is read directly, and its list and empty
 * view are switched so the empty view shows only when both lists are empty. Callers push changes
 * through updateList, updateItem and setInstalledState.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.store.StoreDownloadFragment;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.download.TasksManager;
import com.melsavio.phoenixonelauncher.utils.AppInfoUtil;
import com.melsavio.phoenixonelauncher.widget.CZBaseRecyclerView;
import com.melsavio.utils.ui.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DownloadHeaderView extends LinearLayout implements IHeaderView {

    /**
     * Null when built with the one-argument constructor; switchEmpty and the scroll-to-top hook
     * then do nothing.
     */
    private StoreDownloadFragment mParentFragment;

    private View mDivider;
    private TextView mTvInstalled;

    private LinearLayout mDownloadingContainer;
    private CZBaseRecyclerView mRv;

    private WrapLinearLayoutManager mLayoutManger;
    private CommonAdapterRV mAdapter;
    /**
     * Reassigned in setDownloadList to the list getDownloadList returns; the adapter gets that
     * same reference, so its rows and every isEmpty check here read one list.
     */
    private List<DownloadInfo> mDatas = new ArrayList<>();

    public DownloadHeaderView(Context context, StoreDownloadFragment fragment) {
        // The fragment is stored only after the one-argument constructor, and so setDownloadList,
        // has run; the focus hook still sees it because it reads the field at search time.
        this(context);
        mParentFragment = fragment;
    }

    public DownloadHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_header_download, this);
        mTvInstalled = findViewById(R.id.downlaod_header_tv_installed);
        mDivider = findViewById(R.id.downlaod_header_divider);
        mDownloadingContainer = findViewById(R.id.downlaod_header_loading_container);
        mRv = findViewById(R.id.downlaod_header_loading_rv);
        setDownloadList();
    }


    private void setDownloadList() {
        mLayoutManger = new WrapLinearLayoutManager(getContext());
        mRv.setLayoutManager(mLayoutManger);

        // The cast expects the default item animator; turning change animations off keeps rows
        // steady on the frequent notifyItemChanged calls from progress updates.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRv.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        mDatas = TasksManager.getImpl().getDownloadList();

        mAdapter = new CommonAdapterRV<DownloadInfo>(getContext(), mDatas, R.layout.item_store_download_ing) {
            @Override
            public void convert(final ViewHolderRV holder, final DownloadInfo info) {
                ImageView icon = holder.getView(R.id.item_store_download_icon);
                TextView name = holder.getView(R.id.item_store_download_name);
                ProgressBar pb = holder.getView(R.id.item_store_download_progress);
                final TextView speed = holder.getView(R.id.item_store_download_speed);
                final TextView pause = holder.getView(R.id.item_store_download_pause);
                final TextView cancle = holder.getView(R.id.item_store_download_cancle);

                // With no icon URL the installed app's icon is looked up by package name;
                // otherwise Glide loads the URL.
                if (TextUtils.isEmpty(info.getIconUrl())) {
                    icon.setImageDrawable(AppInfoUtil.getAppInfoByPkg(info.getPkgName()).getIcon());
                } else {
                    GlideApp.with(DownloadHeaderView.this.getContext()).load(info.getIconUrl()).into(icon);
                }

                name.setText(info.getAppName());
                if (info.sofar >= 0 && info.total >= 0) {
                    // Progress is a percentage of total: 250 of 1000 gives 25.
                    pb.setProgress((int) ((info.sofar * 100.0f) / info.total));
                }
                // Formatter renders speed times 1000 as a byte size, so a speed of 12 shows as the
                // size text for 12000 bytes followed by /s.
                speed.setText(Formatter.formatFileSize(DownloadHeaderView.this.getContext(), info.speed * 1000L) + "/s");
                DownloadHeaderView.this.updateTextAction(info, pause, speed);

                FocusHighlightHelper.focusHighlightView(icon,new FocusHighlightOptions.Builder()
                        .needsScale(false)
                        .specifiedBackground(DownloadHeaderView.this.getContext().getResources().getDrawable(R.drawable.focus_circle_app),true)
                        .build());
                FocusHighlightHelper.focusHighlightViewDefault(pause);
                FocusHighlightHelper.focusHighlightViewDefault(cancle);

                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int detailType = info.getType() == PackageProvider.DOWNLOAD_INFO.TYPE_GAME ? StoreDetailActivity.STORE_DETAIL_GAME :StoreDetailActivity.STORE_DETAIL_APP;
                        StoreDetailActivity.startDetail(DownloadHeaderView.this.getContext(),detailType,info.getPkgName());
                    }
                });
                pause.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Timber.v("开始按钮 " + FileDownloader.getImpl().isServiceConnected() + "\n" + info.toString());

                        // 暂停
                        if (info.getState() == FileDownloadStatus.paused || info.getState() == FileDownloadStatus.INVALID_STATUS || info.getState() == FileDownloadStatus.error || info.getState() == FileDownloadStatus.warn) {
                            TasksManager.getImpl().addTask(info);

                            // 判断当前等待数量
                            try {
                                // Reads the downloader's private task list by reflection to count
                                // queued tasks; more than six shows a wait toast. A failed lookup
                                // is only printed, and the task was already added above.
                                FileDownloadList list = FileDownloadList.getImpl();
                                Field mListFiled = list.getClass().getDeclaredField("mList");
                                mListFiled.setAccessible(true);
                                List<BaseDownloadTask.IRunningTask> objList = (List<BaseDownloadTask.IRunningTask>) mListFiled.get(list);
                                if (objList.size() > 6) {
                                    ToastUtils.showToast(v.getContext(), R.string.download_wait_tip);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // When pauseTask returns 0 the task is added again, the same as in the
                            // start branch.
                            int result = TasksManager.getImpl().pauseTask(info.getDownloadId());
                            if (result ==0){
                                TasksManager.getImpl().addTask(info);
                            }
                        }

                        // 更新 提示
                        notifyItemChanged(holder.getAdapterPosition());
                        v.clearFocus();
                        v.requestFocus();
                    }
                });
                cancle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not bind time, so it still matches
                        // the row after earlier rows were removed.
                        DownloadHeaderView.this.showCancleDialog(info,holder.getAdapterPosition());

                    }
                });
            }
        };
        mRv.setAdapter(mAdapter);
        // Only up-presses in this vertical list from positions 0 to 3 react, and only when a
        // fragment was given; they scroll the fragment's list back to its first position.
        mLayoutManger.setFocusSearch(new WrapLinearLayoutManager.ILayoutManagerFocusSearch() {
            @Override
            public void managerFocusSearch(int orientation, int focusDirection, int focusPos) {
                if (orientation == LinearLayoutManager.VERTICAL && focusDirection == FOCUS_UP && focusPos < 4
                        && mParentFragment != null) {
                    mParentFragment.mRv.smoothScrollToPosition(0);

                }

            }
        });
    }

    /**
     * Reloads every row, hides the downloading block when the list is empty, then re-checks the
     * page's empty view.
     */
    public void updateList() {
        if (mAdapter != null) {

            mAdapter.notifyDataSetChanged();
        }
        mDownloadingContainer.setVisibility(mDatas.isEmpty() ? GONE : VISIBLE);
        switchEmpty();
    }

    /**
     * The label and divider share one visibility; switchEmpty runs after so the page state is
     * rechecked together with them.
     */
    public void setInstalledState(boolean flag) {
        mTvInstalled.setVisibility(flag ? VISIBLE : GONE);
        mDivider.setVisibility(flag ? VISIBLE : GONE);
        switchEmpty();
    }


    /**
     * A completed download forces a full reload instead of a row change. Other states find the row
     * by package name, taking the first match; -2 marks no match, and then nothing is notified.
     */
    public void updateItem(DownloadInfo info) {

        int index = -2;
        if (info.getState() == FileDownloadStatus.completed) {
            updateList();
            return;
        } else {
            for (int i = 0; i < mDatas.size(); i++) {
                if (info.getPkgName().equals(mDatas.get(i).getPkgName())) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -2) {
            mAdapter.notifyItemChanged(index);
        }
    }

    private void switchEmpty() {
        if (mParentFragment != null){
            // Example: no downloads and a fragment list that is null or empty show the empty view
            // and hide the list; one entry in either list does the reverse.
            boolean isShowEmpty = mDatas.isEmpty() && (mParentFragment.mDatas==null || mParentFragment.mDatas.isEmpty());
            mParentFragment.mEmptyView.setVisibility(isShowEmpty ? VISIBLE : GONE);
            mParentFragment.mRv.setVisibility(isShowEmpty ? GONE : VISIBLE);
        }
    }

    public void updateTextAction(DownloadInfo info,TextView tv,TextView speed){
        // States outside both groups leave both texts untouched; the speed text is replaced only
        // in the first group, so running rows keep the speed set just before this call.
        switch (info.getState()){
            case FileDownloadStatus.warn:
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
            case FileDownloadStatus.INVALID_STATUS:
                tv.setText(R.string.download_start);
                speed.setText(R.string.download_pause_state);
                if(tv.hasFocus()){
                    tv.requestFocus();
                }
                break;


            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.started:
                tv.setText(R.string.download_pause);
                if(tv.hasFocus()){
                    tv.requestFocus();
                }
                break;
        }
    }

    /**
     * Cancels the task by id and file path, deletes its database record by package name, then
     * announces removal of the row at pos; if the list is then empty, updateList hides the block
     * and re-checks the empty view.
     */
    private void showCancleDialog(final DownloadInfo info,final int pos){
        // 删除任务
        TasksManager.getImpl().cancleDownloadById(info.getDownloadId(),info.path);
        DBDownloadHelper.deleteInfo(getContext(),info.getPkgName());
        mAdapter.notifyItemRemoved(pos);
        if (mDatas.isEmpty()){
            updateList();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_cancle_title)
                .setNegativeButton(R.string.dialog_cancle_no, null)
                .setPositiveButton(R.string.dialog_cancle_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {



                    }
                });
    }
}
