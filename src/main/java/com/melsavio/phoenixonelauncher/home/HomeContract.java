/*
 * Pairs a presenter interface with a view interface for the home screen. Presenter calls ask for
 * loads and refreshes. View calls deliver loading state, loaded lists and ad display changes back
 * to the screen.
 */
package com.melsavio.phoenixonelauncher.home;

import com.melsavio.phoenixonelauncher.home.base.BasePresenter;
import com.melsavio.phoenixonelauncher.home.base.BaseView;
import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;
import com.melsavio.phoenixonelauncher.model.HomeQuickEntryModel;

import java.util.List;

/**
 * Contract between the home screen view and its presenter.
 */

class HomeContract {
    interface HomePresenter extends BasePresenter {

        void fetchNeedDisplayRecommend();
        void loadDatas();
        void onMainContentDataChanged();
        void onQuickEntryDataChanged();

        /**
         * Takes a main content position; the view method of the same name then receives the model
         * to put at that position.
         */
        void onFinishAdAndRefreshData(int postion);
    }

    interface HomeView extends BaseView<HomePresenter> {
        void showLoading();

        void hideLoading();

        /**
         * ContentModelContainer carries both the main content and the quick entry lists for the
         * first fill.
         */
        void loadFinish(HomePresenterImpl.ContentModelContainer contentModelContainer);

        void loadFailed(Throwable throwable);

        void refreshQuickEntryData(List<HomeQuickEntryModel> modelList);

        /**
         * The boolean chooses a partial update over replacing the whole list.
         */
        void refreshMainContentData(List<HomeMainContentModel> modelList, boolean isHomeAdDiplaying);

        void startToDisplayAd(List<HomeMainContentModel> homeRecommendBeans);

        void onFinishAdAndRefreshData(HomeMainContentModel updateModel, int updatePostion);
    }
}
