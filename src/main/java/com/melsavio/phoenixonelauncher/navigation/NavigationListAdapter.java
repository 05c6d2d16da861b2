/*
 * Binds NavigationItem titles into header rows for the navigation list. The list arrives by
 * reference through setHeaderItems and must be set before binding, since onBindViewHolder indexes
 * it directly. Each row inflates header_item_view, and every bind passes through BaseAdapter
 * first.
 */
package com.melsavio.phoenixonelauncher.navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;

import java.util.List;

public class NavigationListAdapter extends BaseAdapter<NavigationListAdapter.HeaderListViewHolder> {
    public NavigationListAdapter(Context context) {
        super(context);
    }

    public static class HeaderListViewHolder extends RecyclerView.ViewHolder {
        public TextView mHeaderItemTitle;
        public View mNavigationItemFocusBar;
        RelativeLayout mHeaderItemView;

        public HeaderListViewHolder(View itemView) {
            super(itemView);
            // Set once per holder, so the tag stays in place when the row is rebound to other
            // positions.
            itemView.setTag(R.id.cz_focus_item_pivot_x, Integer.valueOf(0));
            mHeaderItemView = itemView.findViewById(R.id.header_item_view);
            mHeaderItemTitle = itemView.findViewById(R.id.header_item_title);
            mNavigationItemFocusBar = itemView.findViewById(R.id.navigation_item_focus_bar);
        }
    }

    List<NavigationItem> mHeaderItems;

    public List<NavigationItem> getHeaderItems() {
        return mHeaderItems;
    }

    public void setHeaderItems(List<NavigationItem> headerItems) {
        mHeaderItems = headerItems;
    }

    @Override
    public HeaderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View headerItemView = LayoutInflater.from(mContext).inflate(R.layout.header_item_view, parent, false);
        return new HeaderListViewHolder(headerItemView);
    }

    @Override
    public void onBindViewHolder(HeaderListViewHolder holder, int position) {
        // The base bind runs before the title and color are set.
        super.onBindViewHolder(holder, position);
        holder.mHeaderItemTitle.setText(mHeaderItems.get(position).title);
        // A color state list lets the title color change with view state, such as the selected
        // flag the fragment toggles.
        holder.mHeaderItemTitle.setTextColor(holder.itemView.getContext().getResources().getColorStateList(R.color.home_text_color_state));
    }

    @Override
    public int getItemCount() {
        // Null and empty both give 0, so the list can be attached before setHeaderItems is called.
        return mHeaderItems == null || mHeaderItems.isEmpty() ? 0 : mHeaderItems.size();
    }
}
