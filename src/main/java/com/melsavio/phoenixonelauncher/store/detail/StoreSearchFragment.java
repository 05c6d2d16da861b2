/*
 * Runs a store search screen built from one grid list: its header holds a text box, a row of saved
 * search history chips and a title, and a second grid below shows recommended items. Text typed
 * into the box goes through an RxJava stream debounced by 500 ms. Blank text cancels the running
 * request and brings back the recommendations, while other text sends a keyword request whose
 * reply fills the result grid or shows an empty view. History is one preference string, newest
 * first, with entries joined by "===". Opening a result moves its name to the front and redraws
 * the chip row. initViewsAndEvents must set textSize and create mSearchRecyclerView before it
 * calls initHeaderView, and the recommendation request starts last.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.bean.request.KeywordBody;
import com.melsavio.phoenixonelauncher.store.bean.request.NoneBody;
import com.melsavio.phoenixonelauncher.store.bean.request.SearchListBody;
import com.melsavio.phoenixonelauncher.store.bean.request.SearchRecommendBody;
import com.melsavio.phoenixonelauncher.store.view.CZRecyclerView;
import com.melsavio.phoenixonelauncher.utils.MelsaVioUtils;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;
import com.melsavio.phoenixonelauncher.utils.PreferencesUtils;
import com.melsavio.phoenixonelauncher.widget.BackEditText;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Most view fields below are set in initViewsAndEvents and initHeaderView, so they stay null until
 * those have run.
 */
public class StoreSearchFragment extends BaseFragment {

    private static final String TAG = "StoreSearchFragment";
    /**
     * Bundle key under which newInstance stores its one argument.
     */
    private static final String ARG_PARAM1 = "";
    /**
     * Preference key whose one string value holds the whole search history.
     */
    private static final String SEARCH_HISTORY_KEY = "search_history_key";
    /**
     * Joins history entries in the stored string. For example, "b===a" holds two entries, with "b"
     * the newest.
     */
    private static final String HISTORY_SPLIT = "===";

    private CZRecyclerView mSearchRecyclerView;
    private StoreSearchAdapter mSearchAdapter;
    private RecommendAdapter mRecommendAdapter;
    private RecyclerView mRecommendRecyclerView;
    private BackEditText mEdit;
    private TextView mTitle;
    private TextView mEmptyView;
    private HorizontalScrollView mHistoryScrollView;
    private LinearLayout mHistoryLayout;
    /**
     * Text size in sp for the header views. initViewsAndEvents sets it before initHeaderView reads
     * it.
     */
    private int textSize;
    /**
     * The keyword request still running; a newer keyword, or a blank one, cancels it.
     */
    private Disposable mSearchRequest;


    public static StoreSearchFragment newInstance(String param1) {
        StoreSearchFragment fragment = new StoreSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set on mSearchAdapter in initViewsAndEvents. onBind gives each bound result row its own
     * click handler.
     */
    private BaseAdapter.AdapterListener mSearchAdapterListener = new BaseAdapter.AdapterListener() {
        @Override
        public void onBind(RecyclerView.ViewHolder holder, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is bound and indexes the adapter's own list,
                    // which holds no header row.
                    SearchListBody dataBean = mSearchAdapter.getData().get(position);
                    // Only the type "app" opens the app detail. Any other type, null included,
                    // opens the game detail, because TextUtils.equals accepts null.
                    StoreDetailActivity.startDetail(getActivity(), TextUtils.equals(dataBean.getType(), "app") ? StoreDetailActivity.STORE_DETAIL_APP : StoreDetailActivity.STORE_DETAIL_GAME,
                            dataBean.getApp_id());

                    // The name goes to the front of the saved history. The chip row is then
                    // rebuilt at once so the name shows first.
                    saveHistory(getActivity(), dataBean.getName());
                    notifyHistoryView(getActivity(), mHistoryScrollView, mHistoryLayout);
                }
            });
        }
    };


    /**
     * Set on mRecommendAdapter. A click opens the detail by rid and leaves the search history
     * unchanged.
     */
    private BaseAdapter.AdapterListener mRecommendAdapterListener = new BaseAdapter.AdapterListener() {
        @Override
        public void onBind(RecyclerView.ViewHolder holder, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchRecommendBody dataBean = mRecommendAdapter.getData().get(position);
                    int type = TextUtils.equals(dataBean.getType(), "app") ? StoreDetailActivity.STORE_DETAIL_APP : StoreDetailActivity.STORE_DETAIL_GAME;
                    StoreDetailActivity.startDetail(getActivity(), type, dataBean.getRid());
                }
            });
        }
    };

    public class SearchItemHolder extends RecyclerView.ViewHolder {
        private ImageView mSearchItemIcon;
        private TextView mSearchItemTitle;

        public SearchItemHolder(View itemView) {
            super(itemView);
            mSearchItemIcon = itemView.findViewById(R.id.store_search_item_icon);
            mSearchItemTitle = itemView.findViewById(R.id.store_search_item_title);
        }
    }

    /**
     * Keeps its own copy of the result list. setData does not notify the list, so setSearchData
     * sends the change events.
     */
    private class StoreSearchAdapter extends BaseAdapter<SearchItemHolder> {

        private List<SearchListBody> mListSearchBody = new ArrayList<>();

        public StoreSearchAdapter(Context context) {
            super(context);
        }

        /**
         * Clears first, so a null argument leaves the list empty.
         */
        private void setData(List<SearchListBody> data) {
            mListSearchBody.clear();
            if (data != null) {
                mListSearchBody.addAll(data);
            }
        }

        private List<SearchListBody> getData() {
            return mListSearchBody;
        }

        @Override
        public SearchItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchItemHolder(LayoutInflater.from(mContext).inflate(R.layout.store_srach_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final SearchItemHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Each row loads the item's icon_160 URL into its icon with Glide.
            String url = mListSearchBody.get(position).getIcon_160();

            GlideApp.with(StoreSearchFragment.this.getActivity())
                    .load(url)
                    .into(holder.mSearchItemIcon);
            holder.mSearchItemTitle.setText(mListSearchBody.get(position).getName());
            // Focus draws a border around the icon and a circle background behind the row.
            FocusHighlightHelper.focusHighlightView(holder.itemView, new FocusHighlightOptions.Builder()
                    .specifiedViewWithBorder(holder.mSearchItemIcon)
                    .specifiedBackground(holder.itemView.getResources().getDrawable(R.drawable.focus_circle_app), true)
                    .build());
        }

        @Override
        public int getItemCount() {
            return mListSearchBody == null ? 0 : mListSearchBody.size();
        }
    }

    public class RecommendItemHolder extends RecyclerView.ViewHolder {
        private ImageView mRecommendItemIcon;
        private TextView mRecommendItemTitle;

        public RecommendItemHolder(View itemView) {
            super(itemView);
            mRecommendItemIcon = itemView.findViewById(R.id.recommended_item_icon);
            mRecommendItemTitle = itemView.findViewById(R.id.recommend_item_title);
        }
    }

    /**
     * Same pattern as the result adapter. loadRecommendDataList notifies it after setData.
     */
    private class RecommendAdapter extends BaseAdapter<RecommendItemHolder> {

        private List<SearchRecommendBody> mListRecommendBody = new ArrayList<>();

        public RecommendAdapter(Context context) {
            super(context);
        }

        private void setData(List<SearchRecommendBody> data) {
            mListRecommendBody.clear();
            if (data != null) {
                mListRecommendBody.addAll(data);
            }
        }

        private List<SearchRecommendBody> getData() {
            return mListRecommendBody;
        }

        @Override
        public RecommendItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecommendItemHolder(LayoutInflater.from(mContext).inflate(R.layout.recommend_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecommendItemHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Recommendation rows show the horizontal cover image, not the icon.
            String url = mListRecommendBody.get(position).getCover_hori();
            GlideApp.with(StoreSearchFragment.this.getActivity())
                    .load(url)
                    .into(holder.mRecommendItemIcon);
            holder.mRecommendItemTitle.setText(mListRecommendBody.get(position).getName());
            FocusHighlightHelper.focusHighlightView(holder.itemView, new FocusHighlightOptions.Builder()
                    .specifiedViewWithBorder(holder.mRecommendItemIcon)
                    .build());
        }

        @Override
        public int getItemCount() {
            return mListRecommendBody == null ? 0 : mListRecommendBody.size();
        }
    }

    /**
     * Sets up the 6-column recommendation grid and starts loading it. The side padding is trimmed
     * by half a column gap. For example, with a 1920 px screen, 72 dp = 108 px and a 240 px item,
     * the gaps total 1920-216-1440 = 264 px, one gap is 44 px, and the padding becomes 108-22 = 86
     * px.
     */
    private void initRecommendView(Context context, View view) {
        mRecommendRecyclerView = view.findViewById(R.id.store_search_recommend_recyclerview);
        int padding = DensityUtil.dip2px(context, 72);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int space = width - padding * 2 - context.getResources().getDimensionPixelSize(R.dimen.store_search_recommend_item_width) * 6;
        int spaceItem = space / 6;
        padding = padding - spaceItem / 2;

        mRecommendRecyclerView.setPadding(padding, 0, padding, 0);

        // Six columns here, to match the 6 items used in the padding sum above.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 6, GridLayoutManager.VERTICAL, false);
        mRecommendRecyclerView.setLayoutManager(gridLayoutManager);

        mRecommendAdapter = new RecommendAdapter(getActivity());
        mRecommendRecyclerView.setAdapter(mRecommendAdapter);

        mRecommendAdapter.setAdapterListener(mRecommendAdapterListener);

        // The recommendations are fetched as soon as their grid and adapter exist.
        loadRecommendDataList();
    }

    /**
     * Builds the header row added at list position 0. padding is the side padding already set on
     * the result list. The title's start margin of 72 dp minus that padding puts the title 72 dp
     * from the list's outer edge.
     */
    private View initHeaderView(Context context, int padding) {
        RelativeLayout layout = new RelativeLayout(context);

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.store_saarch_header_height)));

        // mEdit is shared with the text stream below and with the history chip clicks.
        mEdit = new BackEditText(context);
        mEdit.setSingleLine();
        // DONE makes the keyboard action reach onEditorAction below.
        mEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConSume = false;

                // Enter, on key down only, moves focus to list position 1, the first result after
                // the header. The move needs at least two laid-out children, the header plus one
                // row. Key up is not consumed.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mSearchRecyclerView != null && mSearchRecyclerView.getChildCount() >= 2) {
                        mSearchRecyclerView.getLayoutManager().findViewByPosition(1).requestFocus();
                    }
                    isConSume = true;
                }

                return isConSume;
            }
        });

        // Back in the text box moves focus to the first result 200 ms later, and only when a
        // result row was laid out at that moment.
        mEdit.setBackListener(new BackEditText.BackListener() {
            @Override
            public void back(TextView v) {
                //手动back
                if (mSearchRecyclerView != null && mSearchRecyclerView.getChildCount() >= 2) {
                    mSearchRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d(TAG, "back press");
                            if (mSearchRecyclerView != null) {
                                mSearchRecyclerView.getLayoutManager().findViewByPosition(1).requestFocus();
                            }
                        }
                    }, 200);
                }
            }
        });

        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same focus move as Enter. Returning false leaves the action unconsumed, so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mSearchRecyclerView != null && mSearchRecyclerView.getChildCount() >= 2) {
                        mSearchRecyclerView.getLayoutManager().findViewByPosition(1).requestFocus();
                    }
                }
                return false;
            }
        });
        mEdit.setFocusable(true);
        // The history scroll view is placed BELOW this id, so it must be set before that rule is
        // used.
        mEdit.setId(R.id.cz_store_search_header_edittext);
        mEdit.setTextSize(textSize);
        mEdit.setBackgroundResource(R.drawable.store_search_edit_normal);
        mEdit.setHintTextColor(0xffbbbbbb);
        mEdit.setTextColor(Color.WHITE);
        mEdit.setHint(context.getResources().getString(R.string.search_edit_hint));

        // 600 dp is also the width budget notifyHistoryView uses to fit the chips.
        int width = DensityUtil.dip2px(context, 600);
        int editHeight = DensityUtil.dip2px(context, 76);

        // The text box is 36 dp wider than the history row under it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width + DensityUtil.dip2px(context, 36), editHeight);
        params.topMargin = DensityUtil.dip2px(context, 50);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(mEdit, params);

        mEdit.setPadding(DensityUtil.dip2px(context, 32), 0, DensityUtil.dip2px(context, 32), 0);

        mHistoryScrollView = new HorizontalScrollView(context);
        mHistoryScrollView.setHorizontalScrollBarEnabled(false);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.BELOW, R.id.cz_store_search_header_edittext);
        // The negative top margin pulls the history row 10 dp up under the text box.
        params1.topMargin = -DensityUtil.dip2px(context, 10);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layout.addView(mHistoryScrollView, params1);

        mHistoryLayout = new LinearLayout(context);
        mHistoryLayout.setOrientation(LinearLayout.HORIZONTAL);
        mHistoryScrollView.addView(mHistoryLayout);

        // The tip stays at child index 0. notifyHistoryView keeps it and rebuilds only the
        // children after it.
        TextView tip = new TextView(context);
        tip.setTextSize(textSize);
        tip.setTextColor(0xfff1f1f1);
        tip.setText(context.getResources().getString(R.string.search_history));
        mHistoryLayout.addView(tip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fills the chips from saved preferences as soon as the row exists.
        notifyHistoryView(getActivity(), mHistoryScrollView, mHistoryLayout);

        // Starts empty. notifySearchData and loadRecommendDataList later set it to the result or
        // recommend label.
        mTitle = new TextView(context);
        mTitle.setText("");
        mTitle.setTextSize(textSize);
        mTitle.setTextColor(0xfff1f1f1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.setMarginStart(DensityUtil.dip2px(context, 72) - padding);
        params2.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_8);

        layout.addView(mTitle, params2);

        // On subscribe, a TextWatcher is registered that emits the full text on every change.
        // debounce passes on a value only after 500 ms with no further change, so typing "abc"
        // quickly yields one emission, "abc". This debounce overload emits on RxJava's computation
        // scheduler.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                mEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        emitter.onNext(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }).debounce(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return true;
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String keyWord) throws Exception {
                        // Blank covers both "" and text that is only spaces, such as "   ", which
                        // is empty once spaces are removed.
                        if (TextUtils.isEmpty(keyWord) ||
                                TextUtils.isEmpty(keyWord.replace(" ", ""))) {
                            // Cancels the running keyword call so a late reply cannot replace the
                            // recommendations.
                            if (mSearchRequest != null) mSearchRequest.dispose();
                            // Posted to mEdit's UI thread, because the debounced value arrives off
                            // the main thread and the views must change on it.
                            mEdit.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifySearchData(null, true);
                                }
                            });
                            return;
                        }
                        // Removes every space, not only the ends, so "my game" is sent as
                        // "mygame".
                        keyWord = keyWord.replace(" ", "");
                        HttpManager.get().getService().getSearchKeyword(new KeywordBody(keyWord))
                                .compose(SchedulersCompat.<BaseResponse<List<SearchListBody>>>applyIoSchedulers())
                                .subscribe(new BaseObserver<BaseResponse<List<SearchListBody>>>() {

                                    @Override
                                    public void onSuccess(BaseResponse<List<SearchListBody>> listBaseResponse) {
                                        // The reply can arrive after the fragment has left its
                                        // activity. In that case nothing is drawn.
                                        if (getActivity() != null) {
                                            notifySearchData(listBaseResponse.getData(), false);
                                        }
                                    }

                                    @Override
                                    public void onFail(String msg, Throwable e) {
                                        // A failed search shows the empty result, not the last keyword's.
                                        if (getActivity() != null) {
                                            notifySearchData(null, false);
                                        }
                                    }

                                    @Override
                                    public void onStart(Disposable d) {
                                        // Runs before any reply. Cancelling the previous call here
                                        // means only the newest keyword's reply can reach
                                        // notifySearchData.
                                        if (mSearchRequest != null) mSearchRequest.dispose();
                                        mSearchRequest = d;
                                    }
                                });
                    }
                });
        return layout;
    }

    /**
     * Redraws the chip row from saved history. It keeps the tip, then adds chips newest first
     * while they fit in 600 dp, then adds a delete icon at the end. If there is no history, the
     * row is hidden.
     */
    private void notifyHistoryView(final Context context, final HorizontalScrollView scrollView, LinearLayout layout) {
        if (scrollView == null || layout == null) {
            return;
        }
        String[] searchs = parseHistory(context);
        // INVISIBLE, not GONE, so the header keeps the row's space.
        if (searchs == null) {
            scrollView.setVisibility(View.INVISIBLE);
            return;
        }

        int width = DensityUtil.dip2px(context, 600);

        // The tip is measured at 15 sp and the chips at 14 sp, both through getTextWidth.
        int tipWidth = getTextWidth(context, context.getResources().getString(R.string.search_history), 15);
        int deleteIconMargin = DensityUtil.dip2px(context, 5);
        int deleteIconWidth = DensityUtil.dip2px(context, 24) + deleteIconMargin;
        // Space left for chips once the tip and the 24 dp icon with its 5 dp margin are taken off.
        int spaceWidth = width - tipWidth - deleteIconWidth;

        // 60 dp of chip background padding, less the 14 dp that the two -7 dp margins in
        // addHistoryItem give back.
        int textBgPadding = DensityUtil.dip2px(context, 30) * 2 - DensityUtil.dip2px(context, 14);

        scrollView.setVisibility(View.VISIBLE);
        // Removes all old chips and the old delete icon but keeps the tip at index 0.
        if (layout.getChildCount() > 1) {
            layout.removeViews(1, layout.getChildCount() - 1);
        }
        int i = 0;
        for (final String s : searchs) {
            // The check runs before i grows, so at most 21 entries are shown.
            if (i > 20) {
                break;
            }
            i++;
            // For example, at density 1.5 the 46 dp extra is 69 px, so a 100 px text uses 169 px
            // of the budget.
            int childWidth = getTextWidth(context, s, 14) + textBgPadding;
            spaceWidth = spaceWidth - childWidth;

            // Stops at the first entry that does not fit. Later, shorter entries are not tried.
            if (spaceWidth < 0) {
                break;
            }
            // i is the child index, so with the tip at 0 the first chip goes to index 1.
            addHistoryItem(context, layout, i, s, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the text fires the TextWatcher, so the chip's keyword is searched
                    // after the debounce. saveHistory also moves it to the front.
                    mEdit.setText(s);
                    saveHistory(context, s);
                }
            });
        }

        // A new delete icon is added on each call, after the chips, since the old one was removed
        // above.
        ImageView imgDelete = new ImageView(context);
        imgDelete.setFocusable(true);
        imgDelete.setImageResource(R.drawable.store_search_history_delete);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMarginStart(deleteIconMargin);
        layout.addView(imgDelete, params);

        FocusHighlightHelper.focusHighlightView(imgDelete, new FocusHighlightOptions.Builder()
                .needsScale(false)
                .specifiedBackground(getResources().getDrawable(R.drawable.focus_user_head), true)
                .build());

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, parseHistory returns null, so the redraw hides the row.
                clearHistory(context);
                notifyHistoryView(getActivity(), mHistoryScrollView, mHistoryLayout);
            }
        });
    }

    /**
     * Puts the text and click handler on the child at index i. An existing view there is reused;
     * otherwise a new chip is created. The -7 dp side margins pull neighbouring chips 14 dp
     * closer.
     */
    private void addHistoryItem(Context context, LinearLayout layout, int i, final String s, View.OnClickListener listener) {
        TextView textView;
        if (layout.getChildAt(i) == null) {
            textView = new TextView(context);
            textView.setFocusable(true);
            textView.setTextSize(textSize);
            textView.setTextColor(0xfff1f1f1);
            textView.setSingleLine();
            textView.setBackgroundResource(R.drawable.store_search_history_bg);
            LinearLayout.LayoutParams childPlan = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            childPlan.leftMargin = -DensityUtil.dip2px(context, 7);
            childPlan.rightMargin = -DensityUtil.dip2px(context, 7);
            layout.addView(textView, childPlan);
        } else {
            textView = (TextView) layout.getChildAt(i);
        }
        textView.setText(s);
        textView.setOnClickListener(listener);
    }

    /**
     * Converts sp to px with scaledDensity before measuring. For example, 14 sp at scaledDensity 2
     * gives a 28 px paint size.
     */
    private int getTextWidth(Context context, String s, int size) {
        TextPaint text = new TextPaint();
        float densit = context.getResources().getDisplayMetrics().scaledDensity;
        text.setTextSize(size * densit);
        return (int) text.measureText(s);
    }

    /**
     * Casts the host to StoreDetailActivity, so this fragment only works inside that activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((StoreDetailActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.search_title));
    }

    @Override
    protected void initViewsAndEvents(View v) {

        // Must come before initHeaderView, which reads textSize for every header text view.
        textSize = MelsaVioUtils.isOneTv() ? 14 : 21;

        mSearchRecyclerView = v.findViewById(R.id.store_search_recyclerview);
        //设置layoutManager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 8, GridLayoutManager.VERTICAL, false);
        mSearchRecyclerView.setLayoutManager(gridLayoutManager);

        //设置适配器
        mSearchAdapter = new StoreSearchAdapter(getActivity());
        mSearchAdapter.setAdapterListener(mSearchAdapterListener);
        mSearchRecyclerView.setAdapter(mSearchAdapter);

        // Same padding sum as in initRecommendView, with 8 items. The result is also passed to
        // initHeaderView for the title margin.
        int padding = DensityUtil.dip2px(getActivity(), 72);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int space = width - padding * 2 - getActivity().getResources().getDimensionPixelSize(R.dimen.store_search_keyword_item_width) * 8;
        int spaceItem = space / 8;
        padding = padding - spaceItem / 2;

        mSearchRecyclerView.setPadding(padding, 0, padding, 0);

        // The header becomes position 0 of the result list. The focus moves and setSearchData rely
        // on that offset.
        View headerView = initHeaderView(getActivity(), padding);
        mSearchRecyclerView.addHeaderView(headerView);

        mEmptyView = new TextView(getActivity());
        // The empty view spans the list's inner width, 120 dp tall. Its size is read in px from
        // the dimen so it is scaled once.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width - padding * 2, DensityUtil.dip2px(getActivity(), 120));
        mEmptyView.setLayoutParams(params);
        mEmptyView.setText(getActivity().getResources().getString(R.string.search_fail));
        mEmptyView.setTextColor(Color.WHITE);
        mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_16));
        mEmptyView.setGravity(Gravity.CENTER);
        mSearchRecyclerView.setEmptyView(mEmptyView);
        // Hidden at the start. notifySearchData shows it only after an empty or failed keyword
        // search.
        mEmptyView.setVisibility(View.GONE);

        // Runs last, after the header exists, because the recommendation reply writes mTitle.
        initRecommendView(getActivity(), v);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_search;
    }

    /**
     * Moves value to the front and drops any earlier copy of it. For example, stored "b===a" plus
     * "a" becomes "a===b". An empty value is ignored.
     */
    private void saveHistory(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String lastSearch = PreferencesUtils.getString(context, SEARCH_HISTORY_KEY);
        if (TextUtils.isEmpty(lastSearch)) {
            PreferencesUtils.putString(context, SEARCH_HISTORY_KEY, value);
        } else {
            String[] ss = lastSearch.split(HISTORY_SPLIT);
            StringBuilder sb = new StringBuilder();
            String s;
            for (int i = 0; i < ss.length; i++) {
                s = ss[i];
                if (!TextUtils.equals(s, value)) {
                    sb.append(HISTORY_SPLIT + s);
                }
            }
            // The new value is written first, then the old entries, each with its own separator
            // before it.
            PreferencesUtils.putString(context, SEARCH_HISTORY_KEY, value + sb.toString());
        }
    }

    /**
     * A null value reads back as empty, which parseHistory treats as no history.
     */
    private void clearHistory(Context context) {
        PreferencesUtils.putString(context, SEARCH_HISTORY_KEY, null);
    }

    /**
     * Returns null rather than an empty array when nothing is stored. notifyHistoryView checks for
     * that null.
     */
    private String[] parseHistory(Context context) {
        String lastSearch = PreferencesUtils.getString(context, SEARCH_HISTORY_KEY);
        if (TextUtils.isEmpty(lastSearch)) {
            return null;
        }
        return lastSearch.split(HISTORY_SPLIT);
    }

    /**
     * Hides the recommendations and sets the title to the result label first. When isRecommend is
     * true, results are cleared and the recommendations come back, titled "recommend" or blank if
     * there are none. A null or empty result clears the rows and shows the empty view. Otherwise
     * the rows are shown.
     */
    private void notifySearchData(List<SearchListBody> result, boolean isRecommend) {
        mRecommendRecyclerView.setVisibility(View.GONE);
        mTitle.setText(getActivity().getResources().getString(R.string.search_result));

        // isRecommend takes priority: any list passed with it is discarded.
        if (result == null || result.size() == 0 || isRecommend) {
            setSearchData(null);
            if (isRecommend) {
                if (mRecommendAdapter.getItemCount() == 0) {
                    mTitle.setText("");
                } else {
                    mTitle.setText(getActivity().getResources().getString(R.string.recommend));
                }
                mEmptyView.setVisibility(View.GONE);
                mRecommendRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            setSearchData(result);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the rows after the header: the header row, and the focus in its search box, stay.
     * The one empty row, which stands for an empty result, stays while the result stays empty.
     */
    private void setSearchData(List<SearchListBody> result) {
        // The list's adapter counts the header row too, hence the minus one below.
        RecyclerView.Adapter rows = mSearchRecyclerView.getAdapter();
        // Read before setData changes the count. For example, 3 old rows and 5 new ones remove
        // rows 1 to 3, then insert rows 1 to 5.
        int before = rows.getItemCount() - 1;
        boolean wasEmpty = mSearchAdapter.getItemCount() == 0;
        mSearchAdapter.setData(result);
        // Skipped when the result is empty both before and after, so the empty row is neither
        // removed nor reinserted.
        if (!wasEmpty || mSearchAdapter.getItemCount() != 0) {
            rows.notifyItemRangeRemoved(1, before);
            rows.notifyItemRangeInserted(1, rows.getItemCount() - 1);
        }
    }

    /**
     * Fetches the recommendations once and keeps only "game" and "app" items. The call's
     * Disposable is handed to setDisposable.
     */
    private void loadRecommendDataList() {

        HttpManager.get().getService().getSearchRecommend(new NoneBody())
                .compose(SchedulersCompat.<BaseResponse<List<SearchRecommendBody>>>applyIoSchedulers())
                .subscribe(new BaseObserver<BaseResponse<List<SearchRecommendBody>>>() {
                    @Override
                    public void onStart(Disposable d) {
                        setDisposable(d);
                    }

                    @Override
                    public void onSuccess(BaseResponse<List<SearchRecommendBody>> listBaseResponse) {
                        List<SearchRecommendBody> datalist = new ArrayList<>();
                        SearchRecommendBody boddy;
                        List<SearchRecommendBody> list = listBaseResponse.getData();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                boddy = list.get(i);
                                LogUtils.d(TAG, "body = " + boddy.toString());
                                // Items of any other type, or with a null type, are dropped.
                                if ((TextUtils.equals(boddy.getType(), "game") || TextUtils.equals(boddy.getType(), "app"))) {
                                    datalist.add(boddy);
                                }
                            }
                        }

                        // With nothing to show, only the title is cleared. The adapter's rows are
                        // left as they were.
                        if (datalist.size() == 0) {
                            mTitle.setText("");
                        } else {
                            mTitle.setText(getActivity().getResources().getString(R.string.recommend));
                            mRecommendAdapter.setData(datalist);
                            mRecommendAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFail(String msg, Throwable e) {

                    }
                });
    }
}
