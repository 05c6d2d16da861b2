/*
 * Shows the home screen's quick entry row as a RecyclerView adapter over HomeQuickEntryModel
 * items. setQuickEntryModels diffs the new list against the current one with DiffUtil, dispatches
 * the changes and only then stores the list that binding reads from. Each model's modelType is its
 * view type, and only type 4 has a holder.
 */
package com.melsavio.phoenixonelauncher.home.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;
import com.melsavio.phoenixonelauncher.home.adapter.holder.BaseQuickEntryViewHolder;
import com.melsavio.phoenixonelauncher.home.adapter.holder.SimpleQuickEntryViewHolder;
import com.melsavio.phoenixonelauncher.model.HomeQuickEntryModel;

import java.util.List;

public class QuickEntryListAdapter extends BaseAdapter<BaseQuickEntryViewHolder> {

    List<HomeQuickEntryModel> mQuickEntryModels;

    public QuickEntryListAdapter(Context context) {
        super(context);
    }

    public List<HomeQuickEntryModel> getContentModels() {
        return mQuickEntryModels;
    }


    public void setQuickEntryModels(final List<HomeQuickEntryModel> contentModels) {

        // The callback reads mQuickEntryModels as the old list, so the field must still hold the
        // previous data while the diff runs; a null list on either side counts as empty.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return mQuickEntryModels == null ? 0 : mQuickEntryModels.size();
            }

            @Override
            public int getNewListSize() {
                return contentModels == null ? 0 : contentModels.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Entries are the same item when typeId matches and unchanged when showName is
                // equal, so a renamed entry with the same typeId is rebound in place.
                return (mQuickEntryModels.get(oldItemPosition).typeId == contentModels.get(newItemPosition).typeId);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return mQuickEntryModels.get(oldItemPosition).showName.equals(contentModels.get(newItemPosition).showName);
            }
        });

        result.dispatchUpdatesTo(this);
        mQuickEntryModels = contentModels;

    }


    @Override
    public BaseQuickEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseQuickEntryViewHolder viewHolder = null;
        // mContext is not declared in this class; the inflater uses the context field inherited
        // from BaseAdapter, which was given the context passed to super.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            // Only modelType 4 is handled, and any other value throws with the type appended to
            // the message.
            case 4:
                viewHolder = new SimpleQuickEntryViewHolder(
                        inflater.inflate(R.layout.home_quick_entry_simple_layout, parent, false));
                break;
            default:
                throw new IllegalArgumentException("invalid model type found"+viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseQuickEntryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.onBindViewHolder(mQuickEntryModels.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return mQuickEntryModels.get(position).modelType;
    }

    @Override
    public int getItemCount() {
        return mQuickEntryModels == null || mQuickEntryModels.isEmpty() ? 0 : mQuickEntryModels.size();
    }
}
