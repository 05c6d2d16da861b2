/*
 * Binds a section-title row whose only view is a text label, set from the model's showName on
 * every bind; the position is ignored.
 */
package com.melsavio.phoenixonelauncher.home.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;

public class TitleMainContentViewHolder extends BaseHomeMainContentViewHolder {

    private TextView mTitleMainContentText;

    public TitleMainContentViewHolder(View itemView) {
        super(itemView);
        mTitleMainContentText = itemView.findViewById(R.id.title_main_content_text);
    }

    @Override
    public void onBindViewHolder(HomeMainContentModel homeMainContentModel, int position) {
        // TextView treats null as empty text, so a null showName shows a blank title.
        mTitleMainContentText.setText(homeMainContentModel.showName);
    }
}
