/*
 * Shows a vertical list of navigation headers and reports their focus and clicks to listeners that
 * the host sets. onCreateView wires the list, a global focus listener that marks the focused
 * header selected and bold, and a custom focus listener that returns focus to the last row and
 * keeps up and down moves on header rows. The adapter calls onFocusChange and the bound click
 * hook; onFocusChange records mLastFocusPostion, which onRequestFocusInDescendants reads. RxBus
 * registration in onCreate lets switchFragment move focus to a child index, and onDestroy
 * unregisters.
 */
package com.melsavio.phoenixonelauncher.navigation;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.httptransfer.Constants;
import com.melsavio.phoenixonelauncher.widget.CZBaseRecyclerView;
import com.melsavio.phoenixonelauncher.widget.RecyclerViewDivider;
import com.melsavio.phoenixonelauncher.widget.listener.OnCustomFocusListener;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;
import gorden.rxbus2.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends Fragment implements BaseAdapter.OnViewHolderFocusChangeListener {
    private CZBaseRecyclerView mHeaderItemContainer;
    private OnHeaderSelectedListener mOnHeaderSelectedListener;
    private OnHeaderClickedListener mOnHeaderClickedListener;
    /**
     * Adapter position from the latest focus change, gained or lost; starts at 0, so the first
     * entry into the list begins at the top row.
     */
    private int mLastFocusPostion;

    /**
     * The field is read at click time, so a call here replaces any earlier listener even for rows
     * already bound.
     */
    public void setOnHeaderClickedListener(OnHeaderClickedListener onHeaderClickedListener) {
        Log.d(TAG, "setOnHeaderClickedListener: " + this);
        mOnHeaderClickedListener = onHeaderClickedListener;
    }

    /**
     * Read inside onFocusChange, so a later call replaces the earlier listener for every following
     * focus gain.
     */
    public void setOnHeaderSelectedListener(OnHeaderSelectedListener onHeaderSelectedListener) {
        Log.d(TAG, "setOnHeaderSelectedListener: " + this);
        mOnHeaderSelectedListener = onHeaderSelectedListener;
    }

    public interface OnHeaderSelectedListener {
        void onHeaderSelected(RecyclerView.ViewHolder VH, int position);
    }

    public interface OnHeaderClickedListener {
        void onHeaderClicked(RecyclerView.ViewHolder VH, int position);
    }

    public NavigationFragment() {
        LogUtils.d(TAG, "NavigationFragment: " + this);
    }

    public static final String TAG = NavigationFragment.class.getName();
    NavigationListAdapter mAdapter;
    LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers so switchFragment receives SWITCH_FRAGMENT events; paired with unRegister in
        // onDestroy.
        RxBus.get().register(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_navigation, container, false);
        // Sees every focus change inside the fragment's view tree, not only changes within the
        // list.
        fragmentView.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            // Focus moving from one header to another: clear selection and bold from the old row
            // and apply them to the new one.
            if(oldFocus != null && newFocus != null && oldFocus.getId() == R.id.header_item_view && newFocus.getId() == R.id.header_item_view) {
                oldFocus.setSelected(false);
                TextView oldTitle = oldFocus.findViewById(R.id.header_item_title);
                oldTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                newFocus.setSelected(true);
                TextView newTitle = newFocus.findViewById(R.id.header_item_title);
                newTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if(newFocus != null && newFocus.getId() == R.id.header_item_view) {
                int childCount = mHeaderItemContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = mHeaderItemContainer.getChildAt(i);
                    if (view != null && newFocus.getId() == R.id.header_item_view) {
                        view.setSelected(false);
                        TextView oldTitle = view.findViewById(R.id.header_item_title);
                        oldTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                newFocus.setSelected(true);
                TextView newTitle = newFocus.findViewById(R.id.header_item_title);
                newTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        mHeaderItemContainer = fragmentView.findViewById(R.id.header_item_container);
        // Lets the container override how focus enters it and how the next focus target is chosen.
        mHeaderItemContainer.setCustomFocusListener(mCustomFocusListener);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mAdapter = new NavigationListAdapter(getActivity());
        mAdapter.setAdapterListener(mAdapterListener);
        mAdapter.setOnViewHolderFocusChangeListener(this);
        // The adapter keeps this same list, not a copy, so later edits to mHeaderItems appear once
        // the adapter is told to refresh.
        mAdapter.setHeaderItems(mHeaderItems);
        mHeaderItemContainer.setLayoutManager(mLayoutManager);
        mHeaderItemContainer.setAdapter(mAdapter);
        // Adds a divider between rows, sized and colored from resources.
        mHeaderItemContainer.addItemDecoration(new RecyclerViewDivider(
                getActivity(), LinearLayoutManager.HORIZONTAL, getResources().getDimensionPixelSize(R.dimen.navigation_item_divider_height),
                getResources().getColor(R.color.navigation_divider_color)));
        return fragmentView;
    }

    /**
     * The adapter calls this on both gain and loss; only a gain notifies the selected listener and
     * bolds the title, but the position is stored either way, so after focus leaves,
     * mLastFocusPostion still names the row that lost it.
     */
    @Override
    public void onFocusChange(boolean hasFocus, RecyclerView.ViewHolder VH, int position) {
        if (mOnHeaderSelectedListener != null && hasFocus) {
            mOnHeaderSelectedListener.onHeaderSelected(VH, position);
        }
        if (hasFocus) {
            ((NavigationListAdapter.HeaderListViewHolder) VH).mHeaderItemTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        mLastFocusPostion = position;
    }


    /**
     * Attaches a click listener to each bound row; the position is captured at bind time, while
     * mOnHeaderClickedListener is read at click time.
     */
    BaseAdapter.AdapterListener mAdapterListener = new BaseAdapter.AdapterListener() {
        @Override
        public void onBind(RecyclerView.ViewHolder viewHolder, final int position) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnHeaderClickedListener != null) {
                        mOnHeaderClickedListener.onHeaderClicked(viewHolder, position);
                    }
                }
            });

        }
    };

    private final OnCustomFocusListener mCustomFocusListener = new OnCustomFocusListener() {
        @Override
        public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            // Start from the last focused item and move on to the first focusable visible one
            for (int i = mLastFocusPostion; ; i++) {
                // findViewByPosition gives null for positions not laid out, which ends the scan
                // with false; with four headers and a last position of 2, it checks 2, then 3, and
                // stops at 4.
                View view = mLayoutManager.findViewByPosition(i);
                if (view == null) {
                    return false;
                }
                // A row can win only while FocusHighlightHelper.hideMetroCursorView is false.
                if (view.getVisibility() == View.VISIBLE && view.hasFocusable()
                        && !FocusHighlightHelper.hideMetroCursorView) {
                    view.requestFocus();
                    return true;
                }
                // With the flag set, the first laid-out row ends the scan with true without
                // requesting focus.
                if (FocusHighlightHelper.hideMetroCursorView) {
                    return true;
                }
            }
        }

        @Override
        public View onFocusSearch(View viewSeachBySuper, View focused, int direction) {
            // viewSeachBySuper is the target the default focus search chose.
            int futureId = viewSeachBySuper.getId();

            // Up or down toward anything other than a header returns the current view, so vertical
            // moves cannot leave the list; other directions pass the default result through.
            if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
                if (futureId != R.id.header_item_view) {
                    return focused;
                }
            }
            return viewSeachBySuper;
        }
    };

    /**
     * Resources come from the application instance during field initialisation, before the
     * fragment is attached to any Activity.
     */
    Resources mRes = LauncherApplication.getInstance().getResources();
    /**
     * Anonymous ArrayList subclass filled in an instance initializer; the order of these adds
     * fixes adapter positions 0 to 3.
     */
    List<NavigationItem> mHeaderItems = new ArrayList<NavigationItem>() {
        private static final long serialVersionUID = 1L;

        {
            add(new NavigationItem(mRes.getString(R.string.home)));
            add(new NavigationItem(mRes.getString(R.string.game)));
            add(new NavigationItem(mRes.getString(R.string.app)));
            add(new NavigationItem(mRes.getString(R.string.store)));
        }
    };

    /**
     * Runs on the main thread; msg is a child index, which matches the adapter position only while
     * the rows are laid out from position 0. An index with no child, or a child that is not a
     * header row, is ignored.
     */
    @Subscribe(code = Constants.RxBusEventType.SWITCH_FRAGMENT, threadMode = ThreadMode.MAIN)
    public void switchFragment(Integer msg) {
        View view = mHeaderItemContainer.getChildAt(msg);
        if (view != null && view.getId() == R.id.header_item_view) {
            view.requestFocus();
        }
    }
    /**
     * 切换navigation 具体的某个item
     */
    public void switchFragmentByPos(int fragmentPos) {
        // Unlike switchFragment, it skips the header id check and is called directly instead of
        // through the bus.
        View view = mHeaderItemContainer.getChildAt(fragmentPos);
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops bus events from reaching this fragment after it is destroyed.
        RxBus.get().unRegister(this);
    }
}
