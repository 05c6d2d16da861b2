/*
 * Binds an app tile on the home screen, choosing where the icon and title come from by the model's
 * displayType. Type 5 shows a bundled icon resource with the model's name, and type 2 reads both
 * from the installed package named in the model. Any other type matches neither branch, so the
 * recycled views keep what they last showed. Glide loads every icon into the image view
 * asynchronously.
 */
package com.melsavio.phoenixonelauncher.home.adapter.holder;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;

public class AppMainContentViewHolder extends BaseHomeMainContentViewHolder {
    public static final String TAG = AppMainContentViewHolder.class.getName();

    private RelativeLayout mAppMainContentContainer;
    private ImageView mAppItemIcon;
    private TextView mAppItemTitle;

    public AppMainContentViewHolder(View itemView) {
        super(itemView);
        // Set once per holder rather than per bind, because the item view and its tags are reused
        // for every model this holder binds.
        itemView.setTag(R.id.cz_no_border, false);
        mAppMainContentContainer = itemView.findViewById(R.id.home_app_main_content_container);
        mAppItemIcon = itemView.findViewById(R.id.app_item_icon);
        mAppItemTitle = itemView.findViewById(R.id.app_item_title);
    }

    @Override
    public void onBindViewHolder(HomeMainContentModel homeMainContentModel, int position) {
        // Type 5 needs no package lookup: defaultIconRes is handed to Glide as a resource id.
        if (homeMainContentModel.displayType == 5) {
            Glide.with(itemView.getContext())
                .load(homeMainContentModel.defaultIconRes)
                .into(mAppItemIcon);
            mAppItemTitle.setText(homeMainContentModel.showName);
        } else if (homeMainContentModel.displayType == 2) {
            try {
                // Type 2 reads icon and label from the installed package. If it is not installed,
                // the icon is cleared and the model's name shown.
                PackageInfo packageInfo =
                    itemView.getContext().getPackageManager().getPackageInfo(homeMainContentModel.packageName, 0);
                // Only applicationInfo from the PackageInfo is used, so flags 0 are enough for
                // both the icon and the label.
                Drawable drawable =
                    itemView.getContext().getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                Glide.with(itemView.getContext())
                    .load(drawable)
                    .into(mAppItemIcon);
                mAppItemTitle.setText(itemView.getContext().getPackageManager()
                    .getApplicationLabel(packageInfo.applicationInfo));
            } catch (PackageManager.NameNotFoundException e) {
                // Clearing cancels any Glide load still pending for this view, so an icon
                // requested by an earlier bind cannot appear over the fallback.
                Glide.with(itemView.getContext()).clear(mAppItemIcon);
                mAppItemTitle.setText(homeMainContentModel.showName);
            }
        }
    }
}
