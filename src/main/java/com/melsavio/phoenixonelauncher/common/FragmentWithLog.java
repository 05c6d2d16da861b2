/*
 * Fragment base that logs its construction and each overridden lifecycle step under the tag
 * fragment_lifecircle, each at its own log level, before handing the call to the framework.
 * Because every message includes the instance's toString, logs from different fragment instances
 * can be told apart.
 */
package com.melsavio.phoenixonelauncher.common;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import timber.log.Timber;

public abstract class FragmentWithLog extends Fragment {
    public FragmentWithLog() {
        Timber.tag("fragment_lifecircle").v("New Instance--" + this.toString());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Logging comes before super.onCreate, so the message appears ahead of any framework work
        // for this step.
        Timber.tag("fragment_lifecircle").d("onCreate--" + this.toString());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Timber.tag("fragment_lifecircle").i("onViewCreated"+"--"+this.toString());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Timber.tag("fragment_lifecircle").e(isVisibleToUser + " --setUserVisibleHint--" + this.toString());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Timber.tag("fragment_lifecircle").w(hidden + "--onHiddenChanged--" + this.toString());
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        Timber.tag("fragment_lifecircle").e("onDestroyView--" + this.toString());
        super.onDestroyView();
    }
}
