/*
 * Feeds a RecyclerView with game tiles built from a list of AppModel entries. Each bound tile gets
 * a title with a small copy of the app icon, a cover chosen in onBindViewHolder, and a focus
 * highlight border around its icon layout. setGameModels copies the caller's list into the
 * adapter's own list and does not notify the adapter. Covers are loaded through Glide. For
 * app-icon covers, a background colour comes from an asynchronous Palette, and a tag on the icon
 * layout lets a late result for a recycled holder be ignored.
 */
package com.melsavio.phoenixonelauncher.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;
import com.melsavio.phoenixonelauncher.app.AppDataManager;
import com.melsavio.phoenixonelauncher.model.AppModel;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;
import com.melsavio.phoenixonelauncher.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds games to tiles with a small title icon and a cover that comes from the first available
 * source: download record, bundled resource, app icon when there is no icon URL, else the icon URL.
 */
public class GameListAdapter extends BaseAdapter<GameListAdapter.GameItemHolder> {

    /**
     * Owned by the adapter and never null: setGameModels clears and refills it, but never replaces
     * it.
     */
    private List<AppModel> mGameModels = new ArrayList<>();
    private Context mContext;
    /**
     * Size in pixels of a centred app-icon cover, set in the constructor.
     */
    private int mSmallIconSize;

    public GameListAdapter(Context context) {
        super(context);
        mContext = context;
        // Three fifths of the item height, multiplied before dividing. For example, a 101 px item
        // gives 303 / 5 = 60 px.
        mSmallIconSize = context.getResources().getDimensionPixelSize(R.dimen.game_list_item_app_height) * 3 / 5;
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it change what gets
     * bound.
     */
    public List<AppModel> getGameModels() {
        return mGameModels;
    }

    /**
     * The list is cleared first, so a null argument leaves the adapter empty rather than keeping
     * the old items.
     */
    public void setGameModels(List<AppModel> gameModels) {
        mGameModels.clear();
        if (gameModels != null) {
            mGameModels.addAll(gameModels);
        }
    }

    @Override
    public GameItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameItemHolder(LayoutInflater.from(mContext).
                inflate(R.layout.game_item_layout, parent, false

                ));
    }

    @Override
    public void onBindViewHolder(final GameItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final AppModel model = mGameModels.get(position);
        holder.mGameItemTitle.setText(model.showName);
        // icon
        Drawable nd = model.drawbleIcon.getConstantState().newDrawable();
        int size = DensityUtil.dip2px(mContext, 16);
        nd.setBounds(0, 0, size, size);
        holder.mGameItemTitle.setCompoundDrawablePadding(DensityUtil.dip2px(mContext, 8));
        holder.mGameItemTitle.setCompoundDrawables(nd, null, null, null);
        // The download record is looked up by package name on every bind.
        DownloadInfo downloadInfo = DBDownloadHelper.getDownloadInfo(mContext, model.packageName);
        // Every branch resets the layout params, and most reset the background too, because a
        // recycled holder still carries the previous item's settings, and its own pending cover
        // load and palette, which are dropped here.
        GlideApp.with(mContext).clear(holder.mGameItemIcon);
        // The tag records which model this holder now shows; the palette callback below compares
        // against it.
        holder.mGameIconLayout.setTag(model);
        // This branch needs a non-empty horizontal image URL; a record without one falls through
        // to the later sources.
        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getHorImgUrl())) {
            holder.mGameIconLayout.setBackground(null);
            holder.mGameItemIcon.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            GlideApp.with(mContext).load(downloadInfo.getHorImgUrl()).into(holder.mGameItemIcon);
        } else if (AppDataManager.mTestGameIconMap.containsKey(model.packageName)) {
            holder.mGameIconLayout.setBackground(null);
            holder.mGameItemIcon.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // mTestGameIconMap maps a package name to a drawable resource id.
            holder.mGameItemIcon.setImageResource(AppDataManager.mTestGameIconMap.get(model.packageName));
        } else if (TextUtils.isEmpty(model.iconUrl)) {
            // App icons are centred at mSmallIconSize instead of filling the tile, and the
            // background is used as a colour fill behind them.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mSmallIconSize, mSmallIconSize);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.mGameItemIcon.setLayoutParams(rlp);
            holder.mGameItemIcon.setImageDrawable(model.drawbleIcon);
            Bitmap appBitmap = ImageUtil.drawableToBitmap(model.drawbleIcon);
            // If the icon cannot be turned into a bitmap, a fixed white background is used at
            // alpha 50 of 255.
            if (appBitmap == null) {
                holder.mGameIconLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.WHITE, 50));
            } else {
                Palette.from(appBitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // Uses the vibrant swatch, falling back to light grey, at alpha 130 of
                        // 255.
                        int themeColor = ColorUtils.setAlphaComponent(palette.getVibrantColor(Color.LTGRAY), 130);
                        // Identity check: if the holder was bound to another model before the
                        // palette finished, the stale colour is not applied.
                        if (holder.mGameIconLayout.getTag() == model) {
                            holder.mGameIconLayout.setBackgroundColor(themeColor);
                        }
                    }
                });
            }
        } else {
            // Reached only when there is a non-empty iconUrl and no download cover or bundled
            // resource.
            holder.mGameIconLayout.setBackground(null);
            holder.mGameItemIcon.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            GlideApp.with(mContext).load(model.iconUrl).into(holder.mGameItemIcon);
        }
        // The focus highlight is registered again on each bind, with the border drawn on the icon
        // layout rather than the whole item.
        FocusHighlightHelper.focusHighlightView(holder.itemView, new FocusHighlightOptions.Builder().specifiedViewWithBorder(holder.mGameIconLayout).build());
    }

    @Override
    public int getItemCount() {
        // The list is never null, so this gives its size, or 0 when it is empty.
        return (mGameModels != null && !mGameModels.isEmpty()) ? mGameModels.size() : 0;
    }

    /**
     * Caches the icon, title and icon layout views so binding does not search the layout again.
     */
    public class GameItemHolder extends RecyclerView.ViewHolder {
        private ImageView mGameItemIcon;
        private TextView mGameItemTitle;
        private RelativeLayout mGameIconLayout;

        public GameItemHolder(View itemView) {
            super(itemView);
            mGameItemIcon = itemView.findViewById(R.id.game_item_icon);
            mGameItemTitle = itemView.findViewById(R.id.game_item_title);
            mGameIconLayout = itemView.findViewById(R.id.game_item_icon_layout);
        }
    }
}
