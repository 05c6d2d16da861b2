/*
 * Lets a RecyclerView show an optional header row, footer row and empty-list row around any
 * adapter. setAdapter wraps the given adapter in the inner CZAdapter. CZAdapter reads the header,
 * footer and empty views straight from this view's fields and shifts positions by one when a
 * header exists. Because of that shared state, setAdapter must run before the add, set and remove
 * methods, which call the wrapper's notify methods. Touch dispatch decides, on each move, whether
 * a parent may take over the gesture.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.phoenixonelauncher.widget.CZBaseRecyclerView;

public class CZRecyclerView extends CZBaseRecyclerView {

    /**
     * Null until setAdapter gets a non-null adapter; after that it wraps that adapter.
     */
    private CZAdapter mCZAdapter;
    private View mHeaderView;
    private View mFooterView;
    private View mEmptyView;
    private float mRawX;
    private float mRawY;

    public CZRecyclerView(Context context) {
        super(context);
    }

    public CZRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CZRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加头布局
     *
     * @param view
     */
    public void addHeaderView(View view) {
        // setAdapter must already have been called with a non-null adapter, because this notifies
        // the wrapper. A header already there is replaced in its row.
        boolean replace = mHeaderView != null;
        mHeaderView = view;
        if (replace) mCZAdapter.notifyItemChanged(0); else mCZAdapter.notifyItemInserted(0);
    }

    /**
     * 添加尾部胡图
     *
     * @param view
     */
    public void addFooterView(View view) {
        // Unlike addHeaderView this always reports an insert; the field is set first, so
        // getItemCount already counts the footer and the position notified is the last row.
        mFooterView = view;
        mCZAdapter.notifyItemInserted(mCZAdapter.getItemCount() - 1);
    }

    /**
     * 设置空白页
     *
     * @param view
     */
    public void setEmptyView(View view) {
        // The empty row exists only while the wrapped adapter has no items, so the whole list is
        // reloaded instead of one row being inserted.
        mEmptyView = view;
        mCZAdapter.notifyDataSetChanged();
    }

    /**
     * 移除头部
     */
    public void removeHeaderView() {
        // With no header present nothing is changed and no notification is sent.
        if (mHeaderView != null) {
            mHeaderView = null;
            mCZAdapter.notifyItemRemoved(0);
        }
    }


    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each non-null adapter gets a fresh wrapper, which registers its own observer on that
        // adapter; a null argument passes the previous wrapper, if any, to the superclass again.
        if (adapter != null) {
            mCZAdapter = new CZAdapter(adapter);
        }
        super.setAdapter(mCZAdapter);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event starts by forbidding the parent to intercept; only the move branch below
        // hands that back.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mRawX = ev.getRawX();
                mRawY = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                float moveY = ev.getRawY() - mRawY;
                float moveX = ev.getRawX() - mRawX;
                // A move more horizontal than vertical goes to the parent, e.g. raw deltas of 30
                // on x and 10 on y.
                if (Math.abs(moveY) < Math.abs(moveX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // 屏蔽在topView 上 滑动
                if (computeVerticalScrollOffset() == 0) {
                    // At scroll offset 0 every move is released as well, vertical ones included.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            // Up, outside, cancel and other actions fall through to one break and change nothing;
            // mRawX and mRawY keep the last down position until the next down.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_OUTSIDE:

            case MotionEvent.ACTION_CANCEL:

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public View findFocus() {
        return super.findFocus();
    }

    /**
     * Types 1 to 3 are claimed by the extra rows; every other type, 0 included, is created by the
     * wrapped adapter.
     */
    private class CZAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int ITEM_TYPE_NORMAL = 0;
        private int ITEM_TYPE_HEADER = 1;
        private int ITEM_TYPE_FOOTER = 2;
        private int ITEM_TYPE_EMPTY = 3;

        private RecyclerView.Adapter mOriginalAdapter;

        public CZAdapter(RecyclerView.Adapter originalAdapter) {
            mOriginalAdapter = originalAdapter;
            // Any change told to the wrapped adapter reloads the whole list, as its rows move by the
            // header and may take or leave the empty row.
            mOriginalAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    onChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder created for an extra row reuses the single header, empty or footer view
            // stored on the outer class.
            return viewType == ITEM_TYPE_HEADER
                    ? new CZViewHolder(mHeaderView)
                    : viewType == ITEM_TYPE_EMPTY
                    ? new CZViewHolder(mEmptyView)
                    : viewType == ITEM_TYPE_FOOTER
                    ? new CZViewHolder(mFooterView)
                    : mOriginalAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            // Extra rows are never bound; they show whatever the caller put into their views.
            if (type == ITEM_TYPE_HEADER || type == ITEM_TYPE_FOOTER || type == ITEM_TYPE_EMPTY) {
                return;
            } else {
                int realPosition = getRealItemPosition(position);
                mOriginalAdapter.onBindViewHolder(holder, realPosition);
            }
        }

        @Override
        public int getItemCount() {
            // Example: 5 wrapped items with header and footer give 7 rows; 0 items with empty
            // view, header and footer give 3.
            int itemCount = mOriginalAdapter.getItemCount();
            if (mEmptyView != null && itemCount == 0) {
                itemCount++;
            }
            if (mHeaderView != null) {
                itemCount++;
            }
            if (mFooterView != null) {
                itemCount++;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in order: the header wins at 0, then the footer at the last position. Any
            // other position is the empty row while the wrapped adapter is empty. All remaining
            // positions use the wrapped adapter's own types, at the wrapped item's position.
            return mHeaderView != null && position == 0
                    ? ITEM_TYPE_HEADER
                    : (mFooterView != null && position == getItemCount() - 1) ? ITEM_TYPE_FOOTER
                    : (mEmptyView != null && mOriginalAdapter.getItemCount() == 0) ? ITEM_TYPE_EMPTY
                    : mOriginalAdapter.getItemViewType(getRealItemPosition(position));
        }

        /**
         * With a header, list position 3 maps to wrapped item 2; without one positions match.
         */
        private int getRealItemPosition(int position) {
            return mHeaderView != null ? position - 1 : position;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header and footer take the full row width of a grid; every other row,
                        // the empty row included, takes one span.
                        return getItemViewType(position) == ITEM_TYPE_HEADER
                                || getItemViewType(position) == ITEM_TYPE_FOOTER
                                ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }

        class CZViewHolder extends RecyclerView.ViewHolder {
            CZViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
