/*
 * Keeps the launcher store's list of downloads in progress and drives them through the
 * FileDownloader library. addTask builds the file path and id for an app, adds and persists its
 * DownloadInfo, then starts a task. One shared listener turns every download event into an update
 * of that DownloadInfo, which it broadcasts locally as "download_update". On completion it also
 * writes the entry to the database, reports a download count to the server and removes the entry
 * from the list. onCreate binds the download service; on connect, stored downloads are merged into
 * the list. onDestroy unregisters, clears tasks and pauses everything.
 */
package com.melsavio.phoenixonelauncher.store.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.MainActivity;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.DownloadStatisBody;
import com.melsavio.phoenixonelauncher.utils.FileUtils;
import com.melsavio.phoenixonelauncher.utils.NetUtils;
import com.melsavio.utils.ui.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TasksManager {

    public static final String TAG = "TasksManager";
    public static final String EXTRA_DOWNLOAD = "extra_download";

    /**
     * The holder class is loaded only on the first getImpl call, so the JVM's class initialization
     * creates exactly one instance lazily, with no locking.
     */
    private static final class HolderClass {
        private static final TasksManager INSTANCE = new TasksManager();
    }

    /**
     * Entries are matched to download events by downloadId and to callers by package name.
     * Completion and cancellation remove them.
     */
    private List<DownloadInfo> mDownloadList = new ArrayList<>();

    /**
     * Keyed by task id, so adding a second task with the same id replaces the first.
     */
    private SparseArray<BaseDownloadTask> taskArray = new SparseArray<>();
    private FileDownloadConnectListener listener;

    private TasksManager() {
    }

    public static TasksManager getImpl() {
        return HolderClass.INSTANCE;
    }

    public void addTaskForViewHolder(final BaseDownloadTask task) {
        taskArray.put(task.getId(), task);
    }

    public void removeTaskForViewHolder(final int id) {
        taskArray.remove(id);
    }

    public void releaseTask() {
        taskArray.clear();
    }

    /**
     * Indexes mDownloadList directly, so a position outside 0..getTaskCounts()-1 throws.
     */
    public DownloadInfo get(int position) {
        return mDownloadList.get(position);
    }

    public boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    public int pauseTask(int downLoadId) {
        return FileDownloader.getImpl().pause(downLoadId);
    }

    /**
     * Clears the downloader's record for this id and path first, then removes the matching entry
     * from the list.
     */
    public void cancleDownloadById(int downloadId, String path) {
        FileDownloader.getImpl().clear(downloadId, path);
        deleteById(downloadId);
    }

    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    /**
     * Returns null for a null or empty URL instead of asking the library for a path.
     */
    public String createPath(String url) {
        return TextUtils.isEmpty(url)
                ? null
                : FileDownloadUtils.getDefaultSaveFilePath(url);
    }

    public long getTotal(final int downloadId) {
        return FileDownloader.getImpl().getTotal(downloadId);
    }

    public long getSoFar(final int downloadId) {
        return FileDownloader.getImpl().getSoFar(downloadId);
    }

    public int getTaskCounts() {
        return mDownloadList.size();
    }

    /**
     * Shared by every task that startDownload creates. Each callback forwards its state to
     * sendDownloadInfo, which ignores tasks whose id is no longer in the list.
     */
    private FileDownloadListener taskDownloadListener = new FileDownloadSampleListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            LogUtils.d(TAG, "start");
            sendDownloadInfo(task, FileDownloadStatus.started, 0, 0);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int so,
                                 int total) {
            super.connected(task, etag, isContinue, so, total);
            LogUtils.v(TAG, "connect");
            sendDownloadInfo(task, FileDownloadStatus.connected, so, total);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            // For example, 512 of 2048 bytes logs 25.0. The math is float, so a total of 0 logs
            // Infinity or NaN rather than throwing.
            LogUtils.v(TAG, "progress = " + soFarBytes * 100f / totalBytes);
            sendDownloadInfo(task, FileDownloadStatus.progress, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            LogUtils.e(TAG, "error" + e);
            // The -1 values keep the last sofar and total already stored on the entry, since
            // sendDownloadInfo only copies positive counts. An out-of-space failure also shows a
            // toast.
            sendDownloadInfo(task, FileDownloadStatus.error, -1, -1);
            if (e instanceof FileDownloadOutOfSpaceException) {
                ToastUtils.showToast(LauncherApplication.getInstance(), "存储空间不足");
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            sendDownloadInfo(task, FileDownloadStatus.paused, soFarBytes, totalBytes);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            sendDownloadInfo(task, FileDownloadStatus.warn, -1, -1);
            LogUtils.w(TAG, "warn" + task.toString());

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            LogUtils.e(TAG, "complete");
            // Must run before deleteById: once the entry is gone, getById returns null and no
            // completion broadcast, database update or count would happen.
            sendDownloadInfo(task, FileDownloadStatus.completed, -1, -1);
            deleteById(task.getId());
        }
    };

    /**
     * Finds the entry by the task's id, updates it, and broadcasts it under EXTRA_DOWNLOAD. The
     * broadcast carries the same object that stays in the list.
     */
    private void sendDownloadInfo(BaseDownloadTask task, int state, int so, int total) {
        Intent intent = new Intent("download_update");
        DownloadInfo downloadInfo = getById(task.getId());
        if (downloadInfo != null) {
            downloadInfo.setState(state);
            downloadInfo.speed = task.getSpeed();
            // Only positive counts overwrite. For example, after progress 700/1000, a completed
            // event with -1,-1 leaves sofar 700 and total 1000 on the entry.
            if (so > 0) {
                downloadInfo.sofar = so;
            }
            if (total > 0) {
                downloadInfo.total = total;
            }
            intent.putExtra(EXTRA_DOWNLOAD, downloadInfo);
            LocalBroadcastManager.getInstance(LauncherApplication.getInstance()).sendBroadcast(intent);
            // Only completion is written back to the database; other states change the in-memory
            // entry alone.
            if (state == FileDownloadStatus.completed) {
                DBDownloadHelper.updateInfo(LauncherApplication.getInstance(), downloadInfo);
                if (downloadInfo.path.endsWith(".apk")) {
                }
                // Sends the package name to the statistics endpoint on the IO schedulers. Both the
                // result and any error are ignored.
                HttpManager.get().getService().statisticalDownload(new DownloadStatisBody(downloadInfo.getPkgName())).
                        compose(SchedulersCompat.<BaseResponse>applyIoSchedulers()).
                        subscribe(new Consumer<BaseResponse>() {
                            @Override
                            public void accept(BaseResponse baseResponse) throws Exception {

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A count that fails to reach the server is dropped; the download stands.
                            }
                        });
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. It stops only if the download URL is null or
     * empty.
     */
    public void addTask(final DownloadInfo info) {
        Observable.just(info).filter(new Predicate<DownloadInfo>() {
            @Override
            public boolean test(DownloadInfo downloadInfo) throws Exception {
                // A missing network only shows a toast; the filter result depends on the URL
                // alone, so the task still goes ahead.
                if (!NetUtils.isConnected(LauncherApplication.getInstance())) {
                    ToastUtils.showToast(LauncherApplication.getInstance(), R.string.load_state_no_net);
                }
                return !TextUtils.isEmpty(downloadInfo.getDownUrl());
            }
        }).map(new Function<DownloadInfo, DownloadInfo>() {
            @Override
            public DownloadInfo apply(DownloadInfo downloadInfo) throws Exception {
                String path = FileUtils.downloadFilepath(downloadInfo.getPkgName() + ".apk", false)
                        .getAbsolutePath();
                // The id is derived from URL and path, and the path from the package name. So the
                // same package and URL always get the same id, which is how events find their
                // entry.
                int downloadId = FileDownloadUtils.generateId(info.getDownUrl(), path);
                downloadInfo.setDownloadId(downloadId);
                downloadInfo.path = path;
                // If the package is already listed, the existing entry is returned and nothing is
                // added or persisted again, but a download is still started below.
                DownloadInfo source = getByPkg(info.getPkgName());
                if (source == null) {
                    source = downloadInfo;
                    mDownloadList.add(info);
                    // For an update, the existing stored row is marked started and given the new
                    // URL instead of inserting a second row. If no row exists, nothing is written.
                    if (info.isUpdate) {
                        DownloadInfo loadInfo = DBDownloadHelper.getDownloadInfo(LauncherApplication.getInstance(), info.getPkgName());
                        if (loadInfo != null) {
                            loadInfo.setState(FileDownloadStatus.started);
                            loadInfo.setDownUrl(info.getDownUrl());
                            DBDownloadHelper.updateInfo(LauncherApplication.getInstance(), loadInfo);
                        }
                    } else {
                        DBDownloadHelper.inserInfo(LauncherApplication.getInstance(), info);
                    }
                }
                return source;
            }
        }).subscribe(new Consumer<DownloadInfo>() {
            @Override
            public void accept(DownloadInfo downloadInfo) throws Exception {
                // Starts from info rather than the returned entry; info has just been given its id
                // and path by the map step.
                startDownload(info);
            }
        });
    }

    public List<DownloadInfo> getDownloadList() {
        return mDownloadList;
    }

    /**
     * Stops after the first match, so only one entry per id is removed.
     */
    public void deleteById(int downloadId) {
        Iterator<DownloadInfo> iterator = mDownloadList.iterator();
        while (iterator.hasNext()) {
            DownloadInfo info = iterator.next();
            if (info.getDownloadId() == (downloadId)) {
                iterator.remove();
                break;
            }
        }
    }

    public DownloadInfo getById(int downloadId) {
        for (DownloadInfo downloadInfo : mDownloadList) {
            if (downloadInfo.getDownloadId() == (downloadId)) {
                return downloadInfo;
            }
        }
        return null;
    }

    public DownloadInfo getByPkg(String pkg) {
        for (DownloadInfo downloadInfo : mDownloadList) {
            if (TextUtils.equals(downloadInfo.getPkgName(), pkg)) {
                return downloadInfo;
            }
        }
        return null;
    }

    /**
     * The task is not added to taskArray here. Its events reach the shared listener, and setPath
     * makes it write to the path chosen in addTask.
     */
    private void startDownload(DownloadInfo info) {
        BaseDownloadTask downloadTask = FileDownloader.getImpl().create(info.getDownUrl())
                .setPath(info.path)
                .setCallbackProgressTimes(666)
                .setListener(taskDownloadListener);
        downloadTask.start();
    }

    /**
     * Any earlier listener is removed first, so at most one is ever registered.
     */
    private void registerServiceConnectionListener(final WeakReference<MainActivity> activityWeakReference) {
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }

        listener = new FileDownloadConnectListener() {
            @Override
            public void connected() {
                if (activityWeakReference == null || activityWeakReference.get() == null) {
                    return;
                }
                LogUtils.e(TAG, "下载服务连接了");
                // A reconnection adds only the stored tasks not already in the list.
                for (DownloadInfo info : DBDownloadHelper.getDownloadList(LauncherApplication.getInstance(), false)) {
                    // Duplicates are judged by package name, not by download id.
                    if (getByPkg(info.getPkgName()) == null) mDownloadList.add(info);
                }
                // Sets the downloader's network thread limit to 6 once the service connects.
                FileDownloader.getImpl().setMaxNetworkThreadCount(6);
            }

            @Override
            public void disconnected() {
                if (activityWeakReference == null || activityWeakReference.get() == null) {
                    return;
                }
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    private void unregisterServiceConnectionListener() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
    }

    /**
     * Binds and registers only when the service is not yet connected, so a repeat call while
     * connected adds no second listener.
     */
    public void onCreate(WeakReference<MainActivity> activityWeakReference) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            registerServiceConnectionListener(activityWeakReference);
        }
    }

    /**
     * Every running download is paused, not cancelled, so it can resume once the service is bound
     * again.
     */
    public void onDestroy() {
        unregisterServiceConnectionListener();
        releaseTask();
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Reports only the library's service connection state, not whether the stored list has been
     * merged yet.
     */
    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }
}
