/*
 * Adapter that shows one app per item, taking the title and icon from a held list of AppModel
 * entries. Binding runs the base class bind first, so its bind callback and focus listener are
 * set. It then fills the views and passes icon-border and circular-background options to
 * FocusHighlightHelper.
 */
package com.melsavio.phoenixonelauncher.app;

import android.content.Context;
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
import com.melsavio.phoenixonelauncher.model.AppModel;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter<AppListAdapter.AppItemHolder> {
    /**
     * Never null: setAppModels clears and refills this same instance, and getAppModels returns it
     * directly, so edits made through that reference change what is shown.
     */
    List<AppModel> mAppModels = new ArrayList<>();
    private Context mContext;

    public AppListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public List<AppModel> getAppModels() {
        return mAppModels;
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not reach it; null leaves the list empty.
     */
    public void setAppModels(List<AppModel> appModels) {
        this.mAppModels.clear();
        if (appModels != null) {
            this.mAppModels.addAll(appModels);
        }
    }

    @Override
    public AppItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the item view itself.
        return new AppItemHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.app_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(AppItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.mAppItemTitle.setText(mAppModels.get(position).showName);
        holder.mAppItemIcon.setImageDrawable(mAppModels.get(position).drawbleIcon);
        FocusHighlightHelper.focusHighlightView(holder.itemView, new FocusHighlightOptions.Builder()
                .specifiedViewWithBorder(holder.mAppItemIcon)
                .specifiedBackground(holder.itemView.getResources().getDrawable(R.drawable.focus_circle_app), true)
                .build());
    }

    @Override
    public int getItemCount() {
        if (mAppModels != null && mAppModels.isEmpty() == false) {
            return mAppModels.size();
        }
        return 0;
    }

    public class AppItemHolder extends RecyclerView.ViewHolder {
        private ImageView mAppItemIcon;
        private TextView mAppItemTitle;

        public AppItemHolder(View itemView) {
            super(itemView);
            // Both views are looked up once here and reused on every bind of this holder.
            mAppItemIcon = itemView.findViewById(R.id.app_item_icon);
            mAppItemTitle = itemView.findViewById(R.id.app_item_title);
        }
    }

}
