/*
 * Declares the create and destroy lifecycle callbacks a presenter implements.
 */
package com.melsavio.phoenixonelauncher.home.base;

/**
 * Presnter层基类
 */
public interface BasePresenter {
    void onCreate();

    void onDestroy();
}
