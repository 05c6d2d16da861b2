/*
 * Backs the home screen's main content list as a RecyclerView adapter whose row type comes from
 * each model's modelType and selects one of four holder classes. setContentModels swaps in a whole
 * list through DiffUtil, while the other update methods edit slots by index and call
 * notifyItemChanged, keeping the list size unchanged. Positions 9 and 10 serve as ad slots:
 * replaceItemToDisplayAd fills them, and updateModelListWhenDisplayAd carries them into a new list
 * so that a refresh does not overwrite them. Binding reads mContentModels directly, so each method
 * must leave it matching what was last notified.
 */
package com.melsavio.phoenixonelauncher.home.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;
import com.melsavio.phoenixonelauncher.home.adapter.holder.AppMainContentViewHolder;
import com.melsavio.phoenixonelauncher.home.adapter.holder.BaseHomeMainContentViewHolder;
import com.melsavio.phoenixonelauncher.home.adapter.holder.GameContentPagerHolder;
import com.melsavio.phoenixonelauncher.home.adapter.holder.MediumMainContentViewHolder;
import com.melsavio.phoenixonelauncher.home.adapter.holder.TitleMainContentViewHolder;
import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;

import java.util.List;

public class HomeMainContentAdapter extends BaseAdapter<BaseHomeMainContentViewHolder> {

    List<HomeMainContentModel> mContentModels;

    private Context mContext;

    public HomeMainContentAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public List<HomeMainContentModel> getContentModels() {
        return mContentModels;
    }


    /**
     * 通过 DiffUtil 计算新旧数据差异并局部刷新。
     *
     * @param contentModels 新的数据列表
     */
    public void setContentModels(final List<HomeMainContentModel> contentModels) {
        // The callback reads mContentModels as the old list, so the diff has to be computed and
        // dispatched before the field is replaced; a null list on either side counts as empty.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return mContentModels == null ? 0 : mContentModels.size();
            }

            @Override
            public int getNewListSize() {
                return contentModels == null ? 0 : contentModels.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows count as the same item when their displayType matches. They count as
                // unchanged when both packageNames are equal or, if either packageName is null,
                // when their defaultIconRes values match.
                return (mContentModels.get(oldItemPosition).displayType == contentModels.get(newItemPosition).displayType);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

                if (mContentModels.get(oldItemPosition).packageName != null && contentModels.get(newItemPosition).packageName != null) {
                    return mContentModels.get(oldItemPosition).packageName.equals(contentModels.get(newItemPosition).packageName);
                } else {
                    return mContentModels.get(oldItemPosition).defaultIconRes == contentModels.get(newItemPosition).defaultIconRes;
                }
            }
        });

        result.dispatchUpdatesTo(this);
        mContentModels = contentModels;

    }

    /**
     * 用传入的数据替换位置 9、10 的广告项。
     *
     * @param homeRecommendBeans 替换用的数据
     */
    public void replaceItemToDisplayAd(List<HomeMainContentModel> homeRecommendBeans) {
        // Nothing happens before the first list arrives or when the input is empty. The list must
        // hold at least 11 rows, since indices 9 and 10 are replaced in place.
        if (mContentModels == null || homeRecommendBeans.isEmpty()) return;
        //有时候会收到，一条或是2条，所以做了判断处理。
        if (homeRecommendBeans.size() > 1) {
            // The second remove(9) takes the row that was at 10 before the shift. With two or more
            // beans, the first two fill slots 9 and 10 and any others are ignored, while a single
            // bean fills only slot 10; the size stays the same, so notifyItemChanged is enough.
            mContentModels.remove(9);
            mContentModels.remove(9);
            mContentModels.add(9, homeRecommendBeans.get(0));
            mContentModels.add(10, homeRecommendBeans.get(1));
            notifyItemChanged(9);
            notifyItemChanged(10);
        } else {
            mContentModels.remove(10);
            mContentModels.add(10, homeRecommendBeans.get(0));
            notifyItemChanged(10);
        }

    }


    /**
     * 保留当前位置 9、10 的数据，其余换成新列表并刷新。
     *
     * @param modelList 新的数据列表
     */
    public void updateModelListWhenDisplayAd(List<HomeMainContentModel> modelList) {
        if (modelList == null || mContentModels == null) return;
        // The caller's list is modified here: its rows at 9 and 10 are replaced by the current
        // ones, so both lists must have at least 11 rows.
        modelList.remove(9);
        modelList.remove(9);
        modelList.add(9, mContentModels.get(9)); //先将adModel 装载进去，然后再替换原有数据
        modelList.add(10, mContentModels.get(10));
        mContentModels = modelList;
        // Only rows whose mPagerModels is null are notified; rows that carry pager models keep
        // their bound holders and are not reloaded by this refresh.
        for (int i = 0; i < modelList.size(); i++) {
            HomeMainContentModel contentModel = modelList.get(i);
            if (contentModel.mPagerModels == null) { //需要重新加载
                notifyItemChanged(i);
            }
        }
    }

    /**
     * 更新 广告位置信息
     *
     * @param updateModel 新的数据
     * @param updatePostion 要替换的位置
     */
    public void replaceAdData(HomeMainContentModel updateModel, int updatePostion) {
        if (mContentModels == null) return;
        // Replaces one row in place; updatePostion must lie within the current list, and since the
        // size does not change, only that item is rebound.
        mContentModels.remove(updatePostion);
        mContentModels.add(updatePostion, updateModel);
        notifyItemChanged(updatePostion);

    }

    @Override
    public BaseHomeMainContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHomeMainContentViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // viewType is the model's modelType: 0 is title, 1 is medium, 2 is app and 3 is game
        // pager, and any other value throws.
        switch (viewType) {
            case 0:
                viewHolder = new TitleMainContentViewHolder(
                        inflater.inflate(R.layout.home_main_content_title_item_layout, parent, false));
                break;
            case 1:
                viewHolder = new MediumMainContentViewHolder(
                        inflater.inflate(R.layout.home_main_content_medium_item_layout, parent, false));
                break;
            case 2:
                viewHolder = new AppMainContentViewHolder(
                        inflater.inflate(R.layout.home_main_content_app_item_layout, parent, false));
                break;
            case 3:
                viewHolder = new GameContentPagerHolder(
                        inflater.inflate(R.layout.home_main_content_medium_pager_item_layout, parent, false));
                break;
            default:
                throw new IllegalArgumentException("invalid model type found");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseHomeMainContentViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.onBindViewHolder(mContentModels.get(position), position);
        // Tags the itemView with its model so the row's data can be read back from the view alone.
        holder.itemView.setTag(mContentModels.get(position));
    }


    @Override
    public int getItemCount() {
        return mContentModels == null || mContentModels.isEmpty() ? 0 : mContentModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mContentModels.get(position).modelType;
    }



}
