/*
 * A LinearLayout that inflates the status item layout into itself and exposes setters for its icon
 * and title. Because inflation attaches to this view, the title can be found by
 * R.id.status_item_title, the id StatusExpandLayout looks up to toggle its visibility.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.phoenixonelauncher.R;

public class StatusItemView extends LinearLayout {

    private LinearLayout mStatusItemRoot;
    private ImageView mStatusItemIcon;
    private TextView mStatusItemTitle;

    public StatusItemView(Context context) {
        super(context);
        init(context);
    }

    public StatusItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor, so the three child references are set before any setter can be
     * called.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.status_item_view, this, true);
        mStatusItemRoot = findViewById(R.id.status_item_root);
        mStatusItemIcon = findViewById(R.id.status_item_icon);
        mStatusItemTitle = findViewById(R.id.status_item_title);

    }

    public void setStatusItemTitle(String text) {
        mStatusItemTitle.setText(text);
    }


    public void setStatusItemIcon(int resourceId, @Nullable ImageView.ScaleType scaleType) {
        mStatusItemIcon.setImageResource(resourceId);
        setIconScaleType(scaleType);
    }

    /**
     * A null scale type resets the icon to CENTER_CROP instead of keeping its previous one.
     */
    public void setIconScaleType(@Nullable ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            mStatusItemIcon.setScaleType(scaleType);
        } else {
            mStatusItemIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

}
