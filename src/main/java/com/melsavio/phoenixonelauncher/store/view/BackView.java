/*
 * Builds a back bar of an icon and a title from a layout and wires the icon to close whatever
 * hosts the bar. A caller picks one setup path. init closes the host Activity, while initDialog
 * dismisses a given Dialog. Both give the icon a focus background without scaling.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;

public class BackView extends LinearLayout {


    private ImageView mIv;
    private TextView mTitle;

    public BackView(Context context) {
        this(context,null);
    }

    public BackView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Both shorter constructors chain here, so every way of building the view inflates the layout
     * into this view itself and looks up the icon and title once.
     */
    public BackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_back,this);
        mIv = findViewById(R.id.view_back_iv);
        mTitle = findViewById(R.id.view_back_title);

    }

    public void init(){

        FocusHighlightHelper.focusHighlightView(mIv,new FocusHighlightOptions.Builder()
                .needsScale(false)
                .specifiedBackground(getContext().getResources().getDrawable(R.drawable.focus_user_head),true)
                .build());
        // The click handler is set only when the view's context is an Activity; otherwise the icon
        // still gets its highlight but clicking it does nothing.
        if (getContext() instanceof Activity){
            mIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) getContext()).finish();
                }
            });
        }
    }
    public void init(String title){
        init();
        setTitle(title);

    }


    public void initDialog(final Dialog dialog,String title){
        // Unlike init, this path does not check the context type and also hands the dialog to the
        // highlight helper, so it fits a bar placed inside a dialog's content.
        FocusHighlightHelper.focusHighlightView(dialog,mIv,new FocusHighlightOptions.Builder()
                .needsScale(false)
                .specifiedBackground(getContext().getResources().getDrawable(R.drawable.focus_user_head),true)
                .build());
        mIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        setTitle(title);
    }

    /**
     * Can be called any time after construction; init(String) and initDialog both call it as their
     * last step.
     */
    public void setTitle(String title){
        mTitle.setText(title);
    }


}
