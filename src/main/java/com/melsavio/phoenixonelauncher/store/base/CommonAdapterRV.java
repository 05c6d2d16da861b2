/*
 * Generic adapter that inflates one layout per row and passes each row's holder and item to
 * convert after the base adapter has bound it.
 */
package com.melsavio.phoenixonelauncher.store.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list the caller owns: every row is inflated from one layout and filled by
 * convert. The list is read on every call, so changing it and notifying is enough.
 */
public abstract class CommonAdapterRV<T> extends BaseAdapter<ViewHolderRV> {

    /**
     * Kept by reference, not copied; a null list gives zero rows.
     */
    private final List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapterRV(Context context, List<T> datas, int layoutId) {
        super(context);
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolderRV holder, T t);

    @Override
    public ViewHolderRV onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching it, because RecyclerView adds the row view
        // itself.
        return new ViewHolderRV(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderRV holder, int position) {
        // The base sets the focus highlight first, so convert can still override what it set.
        super.onBindViewHolder(holder, position);
        // position comes from RecyclerView and is below getItemCount, so get stays in range as
        // long as every change to the list is notified.
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
