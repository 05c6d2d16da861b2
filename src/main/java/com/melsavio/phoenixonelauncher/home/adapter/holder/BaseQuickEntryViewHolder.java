/*
 * Common base for quick-entry holders, so the adapter binds every entry type through one call
 * taking the model and its position.
 */
package com.melsavio.phoenixonelauncher.home.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.phoenixonelauncher.model.HomeQuickEntryModel;

public abstract class BaseQuickEntryViewHolder extends RecyclerView.ViewHolder {
    public BaseQuickEntryViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Runs on every bind of a reused holder, so listeners and views must be reset from the new
     * model.
     */
    public abstract void onBindViewHolder(HomeQuickEntryModel homeQuickEntryModel, int position);
}
