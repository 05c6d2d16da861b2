package com.melsavio.phoenixonelauncher.home.base;

import android.app.Activity;
import android.content.Context;

/**
 * view层基类
 */
public interface BaseView<T> {
    /**
     * @param presenter 注入Presenter
     */
    void setPresenter(T presenter);

    /**
     * @return 返回当前View的上下文
     */
    Context getContext();

    /**
     * @return 返回当前View的activity
     */
    Activity getActivity();
}
