/*
 * Shows a fixed list of twenty placeholder labels in a four-column grid. Clicking a cell's image
 * opens the store detail activity with the game detail type and logs the cell's adapter position.
 * The labels are added to mDatas inside getContentViewLayoutID, and the adapter created in
 * initViewsAndEvents shows that same list.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.view.CZRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link StoreGameRankingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StoreGameRankingFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "";
    private CZRecyclerView mRv;
    private List<String> mDatas = new ArrayList<>();


    public StoreGameRankingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment StoreGameRankingFragment.
     */
    public static StoreGameRankingFragment newInstance(String GamePkgName) {
        StoreGameRankingFragment fragment = new StoreGameRankingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, GamePkgName);
        fragment.setArguments(args);
        // Logs the package name with the "launcher" tag.
        Log.w("launcher", GamePkgName);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        mRv = view.findViewById(R.id.store_game_type_rv);
        // A plain four-column grid, with no spacing decoration.
        mRv.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRv.setAdapter(new CommonAdapterRV<String>(getActivity(), mDatas, R.layout.item_store_game) {
            @Override
            public void convert(final ViewHolderRV holder, String s) {
                holder.setText(R.id.item_store_game_type_tv, s);
                // Only the image inside each cell listens for clicks, not the whole cell.
                holder.setOnClickListener(R.id.item_store_game_type_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                        // The intent carries only the detail type; it adds no game id or package
                        // name.
                        intent.putExtra(StoreDetailActivity.EXTRA_DETAIL_TYPE, StoreDetailActivity.STORE_DETAIL_GAME);
                        startActivity(intent);
                        Log.w("launcher", holder.getAdapterPosition() + "");
                    }
                });
            }
        });
        TextView tv = new TextView(getActivity());
        tv.setText("wowowowow");
    }




    @Override
    protected int getContentViewLayoutID() {
        // Each call adds another twenty entries, "test 0" through "test 19", to the list the
        // adapter shows.
        for (int i = 0; i < 20; i++) {
            mDatas.add("test " + i);
        }
        return R.layout.fragment_game_type;
    }
}
