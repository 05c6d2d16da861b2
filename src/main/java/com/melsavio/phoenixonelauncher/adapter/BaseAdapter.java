/*
 * Base RecyclerView adapter that, on every bind, first lets an optional AdapterListener see the
 * holder and position, then attaches a new focus listener to the item view. That focus listener
 * picks a highlight style from the item view's id and applies it through FocusHighlightHelper. It
 * then forwards the focus change, holder and bound position to an optional
 * OnViewHolderFocusChangeListener. Subclasses must call super.onBindViewHolder for either callback
 * to run.
 */
package com.melsavio.phoenixonelauncher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {
    /**
     * Read each time focus changes rather than at bind time, so setting it later still affects
     * items already bound; null means nothing is forwarded.
     */
    private OnViewHolderFocusChangeListener mOnViewHolderFocusChangeListener;
    private AdapterListener mAdapterListener;
    protected Context mContext;

    public void setOnViewHolderFocusChangeListener(OnViewHolderFocusChangeListener l) {
        this.mOnViewHolderFocusChangeListener = l;
    }

    public void setAdapterListener(AdapterListener l) {
        this.mAdapterListener = l;
    }

    public BaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replacing the item's focus listener on each bind keeps the captured position current when a
     * recycled view is bound to a new position.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (mAdapterListener != null) {
            mAdapterListener.onBind(holder, position);
        }
        holder.itemView.setOnFocusChangeListener(new OnFocusChangeListener(holder, position));
    }

    public interface AdapterListener {
        void onBind(RecyclerView.ViewHolder holder, int position);
    }


    public interface OnViewHolderFocusChangeListener<VH extends RecyclerView.ViewHolder> {
        /**
         * Called when a ViewHolder views focus state changed. This method will be called
         * after {@link View.OnFocusChangeListener#onFocusChange(View, boolean)}.
         */
        void onFocusChange(boolean hasFocus, VH holder, int position);
    }

    /**
     * Non-static so it can reach the adapter's focus callback; it keeps the holder and the
     * position from the bind that created it.
     */
    final class OnFocusChangeListener implements View.OnFocusChangeListener {
        VH mVH;
        int mPosition;

        public OnFocusChangeListener(VH holder, int position) {
            mVH = holder;
            mPosition = position;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Main app cards get a border on the icon and a circular background, while quick
            // entries, header items and medium cards each get their own background drawable. Any
            // other view gets default options.
            if (v.getId() == R.id.home_app_main_content_container) {
                FocusHighlightHelper.focusHighlightView(v, hasFocus, new FocusHighlightOptions.Builder()
                        .specifiedViewWithBorder(v.findViewById(R.id.app_item_icon))
                        .specifiedBackground(v.getResources().getDrawable(R.drawable.focus_circle_home), true)
                        .build());
            } else if (v.getId() == R.id.home_quick_entry_simple_content_container) {
                FocusHighlightHelper.focusHighlightView(v, hasFocus, new FocusHighlightOptions.Builder()
                        .specifiedBackground(v.getResources().getDrawable(R.drawable.focus_home_quick_entry), false)
                        .build());
            } else if (v.getId() == R.id.header_item_view) {
                FocusHighlightHelper.focusHighlightView(v, hasFocus, new FocusHighlightOptions.Builder()
                        .specifiedBackground(v.getResources().getDrawable(R.drawable.focus_navigation_item), false)
                        .build());
            } else if (v.getId() == R.id.medium_main_content_container) {
                FocusHighlightHelper.focusHighlightView(v, hasFocus, new FocusHighlightOptions.Builder()
                        .specifiedBackground(v.getResources().getDrawable(R.drawable.focus_highlight), true).build());
            } else {
                FocusHighlightHelper.focusHighlightView(v, hasFocus, new FocusHighlightOptions());
            }
            // Runs after the highlight has been applied, in the order the interface documents.
            if (mOnViewHolderFocusChangeListener != null) {
                mOnViewHolderFocusChangeListener.onFocusChange(hasFocus, mVH, mPosition);
            }
        }
    }
}
