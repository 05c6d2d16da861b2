/*
 * Common base for main-content row holders, so the adapter binds every row type through one call
 * taking the model and its position.
 */
package com.melsavio.phoenixonelauncher.home.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;

public abstract class BaseHomeMainContentViewHolder extends RecyclerView.ViewHolder {
    public BaseHomeMainContentViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called on every bind, including rebinds of recycled holders, so each subclass must set all
     * views it uses.
     */
    public abstract void onBindViewHolder(HomeMainContentModel homeMainContentModel, int position);
}
