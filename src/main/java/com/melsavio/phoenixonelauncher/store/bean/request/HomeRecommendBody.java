/*
 * Carries a single integer count, set by the constructor and left public.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

public class HomeRecommendBody {
    public int count;

    public HomeRecommendBody(int counts) {
        count = counts;
    }
}
