/*
 * Callback that receives updated lists of apps and of games separately.
 */
package com.melsavio.phoenixonelauncher.app;

import com.melsavio.phoenixonelauncher.model.AppModel;

import java.util.List;

public interface AppGameChangeListener {
    void onAppChange(List<AppModel> appInfos);

    void onGameChange(List<AppModel> games);


}
