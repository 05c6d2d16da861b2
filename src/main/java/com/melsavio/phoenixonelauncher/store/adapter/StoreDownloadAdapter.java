/*
 * Binds a list of installed apps to recycler rows that show an icon, name, version and size, and a
 * button labelled update or open. Each row holder wires three focusable controls. The icon opens
 * the store detail screen and the uninstall image starts removing the package. The button launches
 * the app, or for rows marked as updatable forwards the click to the IAdapterClick registered
 * through setOnClick. The list belongs to the caller and is read directly at bind time and click
 * time.
 */
package com.melsavio.phoenixonelauncher.store.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;
import com.melsavio.phoenixonelauncher.store.bean.AppInstalledBean;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.utils.AppInfoUtil;

import java.util.List;

public class StoreDownloadAdapter extends BaseAdapter<StoreDownloadAdapter.InstalledVH> {
    /**
     * Caller-owned list; it may be null, which getItemCount reports as zero rows.
     */
    private List<AppInstalledBean> mDatas;

    private Context mContext;

    public StoreDownloadAdapter(Context context, List<AppInstalledBean> datas) {
        super(context);
        mContext = context;
        mDatas = datas;
    }

    @Override
    public InstalledVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new InstalledVH(inflater.inflate(R.layout.item_store_download_installed, parent, false));
    }

    @Override
    public void onBindViewHolder(InstalledVH holder, int position) {
        AppInstalledBean bean = mDatas.get(position);
        holder.ivIcon.setImageDrawable(bean.getIcon());
        holder.tvName.setText(bean.getName());
        // Version and size are joined with a bar, so version 1.2 and size 30MB show as "1.2 |
        // 30MB".
        holder.tvVersion.setText(bean.getVersion() + " | " + bean.getSize());
        // The update flag picks the label here and also picks the action in the tvOpen click
        // handler, so label and behaviour follow the same field.
        holder.tvOpen.setText(bean.isUpdate() ? R.string.download_update : R.string.download_open);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only under a GridLayoutManager, every position is given a span of one, replacing
        // whatever lookup that manager had before.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    /**
     * Holds the row views; as an inner class it reads the adapter's mDatas, mContext and onClick
     * directly.
     */
    public class InstalledVH extends RecyclerView.ViewHolder {
        ImageView ivUninstall;
        ImageView ivIcon;
        TextView tvOpen;
        TextView tvName, tvVersion;

        public InstalledVH(View itemView) {
            super(itemView);
            ivUninstall = itemView.findViewById(R.id.item_store_download_uninstall);
            ivIcon = itemView.findViewById(R.id.item_store_download_icon);
            tvName = itemView.findViewById(R.id.item_store_download_name);
            tvVersion = itemView.findViewById(R.id.item_store_download_version);
            tvOpen = itemView.findViewById(R.id.item_store_download_open);

            // The uninstall and icon images get custom focus backgrounds without scaling, while
            // the open button uses the library default highlight.
            FocusHighlightHelper.focusHighlightView(ivUninstall, new FocusHighlightOptions.Builder().needsScale(false).specifiedBackground(itemView.getContext().getResources().getDrawable(R.drawable.focus_user_head), true).build());
            FocusHighlightHelper.focusHighlightView(ivIcon, new FocusHighlightOptions.Builder().needsScale(false).specifiedBackground(itemView.getContext().getResources().getDrawable(R.drawable.focus_circle_app), true).build());
            FocusHighlightHelper.focusHighlightViewDefault(tvOpen);

            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bean is looked up from the holder's current layout position at click
                    // time, not captured when the holder is created, so a recycled holder acts on
                    // the row it now shows. Games and other apps open different detail types,
                    // keyed by package name.
                    AppInstalledBean bean = mDatas.get(getLayoutPosition() - 1);
                    int type = bean.isGame() ? StoreDetailActivity.STORE_DETAIL_GAME : StoreDetailActivity.STORE_DETAIL_APP;
                    StoreDetailActivity.startDetail(mContext, type, bean.getPkg());
                }
            });

            ivUninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInstalledBean bean = mDatas.get(getLayoutPosition() - 1);
                    // Starts uninstalling by package name; the list itself is not changed here.
                    AppInfoUtil.unInstallApk(view.getContext(), bean.getPkg());
                }
            });

            tvOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInstalledBean bean = mDatas.get(getLayoutPosition() - 1);
                    // Updatable rows do nothing unless a callback was registered; all other rows
                    // launch the package by name, with -100 passed as given.
                    if (bean.isUpdate()) {
                        if (onClick != null) {
                            onClick.adapterClick(view, bean);
                        }
                    } else {
                        AppInfoUtil.launchApp(mContext, bean.getPkg(), bean.getName(), -100);
                    }
                }
            });
        }
    }

    public void setOnClick(IAdapterClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Public field that setOnClick assigns; it stays null until then.
     */
    public IAdapterClick onClick;

    public interface IAdapterClick {
        void adapterClick(View view, AppInstalledBean bean);
    }
}
