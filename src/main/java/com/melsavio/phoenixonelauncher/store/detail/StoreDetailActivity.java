/*
 * Opens one store detail screen, chosen by a type code carried in the launching intent together
 * with an id string and an optional title. Callers build that intent with startDetail, and
 * onCreate copies the extras into fields before the factory reads them to build the matching
 * fragment. That fragment is placed in the container only on a fresh start. Fragments can call
 * setTitle, setShowBack or setBackViewState to drive the back bar.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.melsavio.phoenixonelauncher.BaseActivity;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.store.view.BackView;

public class StoreDetailActivity extends BaseActivity {

    /**
     * Intent extra keys that startDetail writes and onCreate reads.
     */
    public static String EXTRA_DETAIL_TYPE = "extra_detail_type";
    public static String EXTRA_DETAIL_SHOW_DATA_ID = "extra_detail_show_data_id";
    public static String EXTRA_DETAIL_SHOW_TITLE = "extra_detail_show_title";

    /**
     * Type codes sent as EXTRA_DETAIL_TYPE; createFragment maps each one to a fragment and throws
     * for any other value.
     */
    public static int STORE_DETAIL_SUBJECT = 0;
    public static int STORE_DETAIL_GAME = 1;
    public static int STORE_DETAIL_APP = 2;
    public static int STORE_DETAIL_RANKING = 3;
    public static int STORE_SEARCH = 4;
    public static int STORE_SELECT_LIST = 5;

    private String TAG = this.getClass().getSimpleName();

    private BackView mBackView;
    private DetailFragmentFactory mFragmentFactory;
    private int detailType;
    private String mShowDataId;
    private String mSelectTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        Intent intent = getIntent();
        // A missing type falls back to the subject view, which parses the id as a number.
        detailType = intent.getIntExtra(EXTRA_DETAIL_TYPE, STORE_DETAIL_SUBJECT);
        mShowDataId = intent.getStringExtra(EXTRA_DETAIL_SHOW_DATA_ID);
        mSelectTitle = intent.getStringExtra(EXTRA_DETAIL_SHOW_TITLE);


        mBackView = findViewById(R.id.store_detail_back);
        mBackView.init();
        mFragmentFactory = new DetailFragmentFactory();

        // After recreation the FragmentManager restores the fragment already in the container, so
        // a new one is only built on a fresh start.
        if (savedInstanceState == null) {
            initFragment();
        }

    }

    private void initFragment() {
        getFragmentManager().beginTransaction().replace(R.id.store_detail_Container, mFragmentFactory.getFragment(detailType)).commit();
    }

    /**
     * Sets the title shown in the back bar, not the window title that Activity.setTitle sets.
     */
    public void setTitle(String title) {
        mBackView.setTitle(title);
    }

    /**
     * The state goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBackViewState(int state) {
        mBackView.setVisibility(state);
    }


    @Override
    protected void onDestroy() {
        mFragmentFactory.mFragmentPool.clear();
        super.onDestroy();
    }

    public void setShowBack(boolean flag) {
        mBackView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the fragment for a type code from the id and title fields and records it in
     * mFragmentPool under that code.
     */
    private class DetailFragmentFactory {

        SparseArray<Fragment> mFragmentPool = new SparseArray<>();

        /**
         * Every call ends in createFragment, so each call returns a newly built fragment.
         */
        public Fragment getFragment(int id) {
            if (mFragmentPool.get(id) != null) {
            }
            return createFragment(id);
        }

        private Fragment createFragment(int id) {
            Fragment fragment;
            if (id == STORE_DETAIL_SUBJECT) {
                // The id must be numeric: "42" gives 42, while null or "abc" makes Integer.valueOf
                // throw NumberFormatException.
                fragment = StoreSubjectDetailFragment.newInstance(Integer.valueOf(mShowDataId));

            } else if (id == STORE_DETAIL_GAME) {
                fragment = StoreGameDetailFragment.newInstance(mShowDataId, mSelectTitle);

            } else if (id == STORE_DETAIL_APP) {
                fragment = StoreAppDetailFragment.newInstance(mShowDataId);

            } else if (id == STORE_DETAIL_RANKING) {
                // Ranking and search ignore the id and title and pass an empty string instead.
                fragment = StoreGameRankingFragment.newInstance("");

            } else if (id == STORE_SEARCH) {
                fragment = StoreSearchFragment.newInstance("");
            } else if (id == STORE_SELECT_LIST) {
                fragment = StoreSelectListFragment.newInstance(mShowDataId, mSelectTitle);
            } else {
                // For example, type 6 throws "invalid id 6".
                throw new IllegalArgumentException(String.format("invalid id %s", id));
            }
            // A later fragment for the same code replaces the earlier entry.
            mFragmentPool.put(id, fragment);
            return fragment;
        }


    }

    /**
     * Sends no title, so mSelectTitle is null in the started activity.
     */
    public static void startDetail(Context ctx, int showType, String showDataId) {
        Intent intent = new Intent(ctx, StoreDetailActivity.class);
        intent.putExtra(EXTRA_DETAIL_TYPE, showType);
        intent.putExtra(EXTRA_DETAIL_SHOW_DATA_ID, showDataId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no task to join.
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Adds no new-task flag, so callers pass an Activity context.
     */
    public static void startDetail(Context ctx, int showType, String showDataId, String title) {
        Intent intent = new Intent(ctx, StoreDetailActivity.class);
        intent.putExtra(EXTRA_DETAIL_TYPE, showType);
        intent.putExtra(EXTRA_DETAIL_SHOW_DATA_ID, showDataId);
        intent.putExtra(EXTRA_DETAIL_SHOW_TITLE, title);
        ctx.startActivity(intent);
    }
}
