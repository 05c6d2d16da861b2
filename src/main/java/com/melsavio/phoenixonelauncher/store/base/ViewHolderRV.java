/*
 * Caches the row's child views by id in a SparseArray so repeated binds skip findViewById, and
 * offers chainable setters over that cache.
 */
package com.melsavio.phoenixonelauncher.store.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for CommonAdapterRV rows that looks views up by id once and keeps them.
 */
public class ViewHolderRV extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolderRV(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // An id missing from the row gives null from findViewById; null is stored, so the next
        // call searches again.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type throws ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public ViewHolderRV setText(int viewId, CharSequence text) {
        // Throws NullPointerException if viewId is not in the row.
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolderRV setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public ViewHolderRV setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
