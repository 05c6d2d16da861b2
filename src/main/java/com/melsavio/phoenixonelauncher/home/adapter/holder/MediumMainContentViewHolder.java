/*
 * Binds a medium home-screen tile, showing a cover image, an installed package's icon on a
 * palette-tinted background, or a fixed resource, chosen by the model's displayType. initViews
 * first resets background and visibility, then each case adjusts them, and the title is set
 * afterwards from showName whenever that is non-null. A cover string is read in three ways: all
 * digits as a resource id, text not starting with "http" as a drawable name resolved by
 * ResourceUtils, and anything else as a URL for Glide.
 */
package com.melsavio.phoenixonelauncher.home.adapter.holder;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.home.HomePresenterImpl;
import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;
import com.melsavio.phoenixonelauncher.utils.ImageUtil;
import com.melsavio.phoenixonelauncher.utils.ResourceUtils;

public class MediumMainContentViewHolder extends BaseHomeMainContentViewHolder {
    public static final String TAG = MediumMainContentViewHolder.class.getName();

    private RelativeLayout mMediumMainContentContainer;
    private ImageView mMediumCoverIconImg;
    private ImageView mRecommendedLabel;
    private ImageView mMediumIconWithoutLargePic;
    private TextView mMediumMainContentTitle;
    private View mMediumMainContentShadow;

    public MediumMainContentViewHolder(View itemView) {
        super(itemView);
        mMediumMainContentContainer = itemView.findViewById(R.id.medium_main_content_container);
        mMediumCoverIconImg = itemView.findViewById(R.id.medium_cover_icon_img);
        mRecommendedLabel = itemView.findViewById(R.id.recommended_label);
        mMediumIconWithoutLargePic = itemView.findViewById(R.id.medium_icon_without_large_pic);
        mMediumMainContentTitle = itemView.findViewById(R.id.medium_main_content_title);
        mMediumMainContentShadow = itemView.findViewById(R.id.medium_main_content_shadow);
    }

    @Override
    public void onBindViewHolder(HomeMainContentModel homeMainContentModel, int position) {
        // The position is not used; everything depends on the model alone.
        initViews(homeMainContentModel);
    }

    private void initViews(HomeMainContentModel homeMainContentModel) {
        // A recycled holder starts from the layout's own state, not from its last tile's.
        mMediumMainContentContainer.setBackgroundResource(R.color.cover_placeholder);
        mMediumCoverIconImg.setVisibility(View.VISIBLE);
        mMediumIconWithoutLargePic.setVisibility(View.GONE);
        mMediumMainContentShadow.setVisibility(View.VISIBLE);
        mMediumMainContentTitle.setVisibility(View.VISIBLE);
        switch (homeMainContentModel.displayType) {
            case 0: {
                // Type 0 is the only case that picks between a cover image and a package icon.
                mRecommendedLabel.setVisibility(View.GONE);
                mMediumMainContentTitle.setVisibility(View.VISIBLE);

                // An empty string goes to the icon branch just like null, so isDigitsOnly below
                // never sees an empty cover.
                if (homeMainContentModel.coverUrl != null && !TextUtils.isEmpty(homeMainContentModel.coverUrl)) {
                    mMediumCoverIconImg.setVisibility(View.VISIBLE);
                    mMediumIconWithoutLargePic.setVisibility(View.GONE);
                    // Preinstalled and pre-recommended entries may keep a resource id in coverUrl
                    if (TextUtils.isDigitsOnly(homeMainContentModel.coverUrl)) {
                        Glide.with(itemView.getContext())
                            .load(Integer.parseInt(homeMainContentModel.coverUrl))
                            .into(mMediumCoverIconImg);
                    } else {
                        // Both "http" and "https" strings start with "http", so either scheme is
                        // loaded as a URL in the else branch.
                        if (!homeMainContentModel.coverUrl.startsWith("http")) {
                            Glide.with(itemView.getContext())
                                .load(ResourceUtils.getDrawableIdByVar(homeMainContentModel.coverUrl))
                                .into(mMediumCoverIconImg);
                        } else {
                            Glide.with(itemView.getContext()).load(homeMainContentModel.coverUrl).into(mMediumCoverIconImg);
                        }
                    }
                } else {
                    // Without a cover, the tile falls back to the launcher icon of packageName,
                    // drawn in its own image view.
                    mMediumCoverIconImg.setVisibility(View.GONE);
                    try {
                        mMediumIconWithoutLargePic.setVisibility(View.VISIBLE);
                        PackageInfo packageInfo =
                            itemView.getContext().getPackageManager().getPackageInfo(homeMainContentModel.packageName, PackageManager.GET_ACTIVITIES);
                        Drawable drawable =
                            itemView.getContext().getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                        // Palette reads pixels, so the icon drawable must first be drawn into a
                        // Bitmap.
                        Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
                        // Palette works asynchronously, so the background colour may arrive after
                        // the icon load has started, or after the holder took another tile.
                        Palette.from(bitmap).generate(palette -> {
                            // A reference comparison: the colour is applied only while the item
                            // view's tag is this same model object, so a holder already rebound
                            // keeps its own background.
                            if (itemView.getTag() != homeMainContentModel) {
                                return;
                            }
                            // Uses the vibrant swatch, or light grey when Palette finds none;
                            // alpha 0x82 is 130 of 255, about 51% opacity.
                            int color = ColorUtils.setAlphaComponent(palette.getVibrantColor(Color.LTGRAY), 0x82);
                            mMediumMainContentContainer.setBackgroundColor(color);
                        });
                        Glide.with(itemView.getContext())
                            .load(drawable)
                            .into(mMediumIconWithoutLargePic);

                    } catch (PackageManager.NameNotFoundException e) {
                        // The icon view stays visible but empty on the placeholder background when
                        // the package is missing.
                        LogUtils.e(TAG, "load icon error", e);
                    }
                }
                break;
            }
            case 1:
                // Type 1 loads no cover, so the cover view keeps whatever image it last held; only
                // the label changes.
                mRecommendedLabel.setVisibility(View.VISIBLE);
                break;
            case 3: {
                mMediumMainContentTitle.setVisibility(View.VISIBLE);
                mRecommendedLabel.setVisibility(View.VISIBLE);
                // Type 3 expects coverUrl to hold a resource id as decimal digits; null or other
                // text throws NumberFormatException here.
                Glide.with(itemView.getContext())
                    .load(Integer.parseInt(homeMainContentModel.coverUrl))
                    .into(mMediumCoverIconImg);
                break;
            }
            case 4: {
                mRecommendedLabel.setVisibility(View.GONE);
                mMediumMainContentShadow.setVisibility(View.GONE);
                mMediumMainContentTitle.setVisibility(View.GONE);
                // Set directly, not through Glide; the missing break falls into default, which
                // only breaks.
                mMediumCoverIconImg.setImageResource(homeMainContentModel.defaultIconRes);
            }
            default:
                break;
        }
        // A null showName leaves the title with the text of the holder's previous tile.
        if (homeMainContentModel.showName != null) {
            mMediumMainContentTitle.setText(homeMainContentModel.showName);
        }
    }
}
