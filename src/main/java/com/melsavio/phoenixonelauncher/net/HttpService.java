/*
 * Declares the store and home server endpoints as a Retrofit interface. Each method sends its body
 * object in a POST to one of the path constants and returns an RxJava Observable of BaseResponse
 * wrapping the typed payload. Retrofit makes the HTTP call only when the Observable is subscribed,
 * so callers pick threads and error handling at subscription. Endpoints that take no parameters
 * still take a NoneBody, so every request carries a body.
 */
package com.melsavio.phoenixonelauncher.net;

import com.melsavio.phoenixonelauncher.home.bean.HomeAdCacheBean;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;
import com.melsavio.phoenixonelauncher.store.bean.AppUpdateBean;
import com.melsavio.phoenixonelauncher.store.bean.GameListBean;
import com.melsavio.phoenixonelauncher.store.bean.GameSelectBean;
import com.melsavio.phoenixonelauncher.store.bean.StoreTypeBean;
import com.melsavio.phoenixonelauncher.store.bean.SubjectBean;
import com.melsavio.phoenixonelauncher.store.bean.SubjectDetailBean;
import com.melsavio.phoenixonelauncher.store.bean.request.AppDetailBody;
import com.melsavio.phoenixonelauncher.store.bean.request.AppUpdateBody;
import com.melsavio.phoenixonelauncher.store.bean.request.DownloadStatisBody;
import com.melsavio.phoenixonelauncher.store.bean.request.KeywordBody;
import com.melsavio.phoenixonelauncher.store.bean.request.NoneBody;
import com.melsavio.phoenixonelauncher.store.bean.request.ScreenSaverBody;
import com.melsavio.phoenixonelauncher.store.bean.request.SearchListBody;
import com.melsavio.phoenixonelauncher.store.bean.request.SearchRecommendBody;
import com.melsavio.phoenixonelauncher.store.bean.request.StoreTypeListBody;
import com.melsavio.phoenixonelauncher.store.bean.request.SubjectDetailBody;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface HttpService {

    /**
     * Paths begin with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path segment the base URL has.
     */
    String URI_HOME_RECOMMENDED = "/v1/one/home/recommend";
    String URI_APP_DETAIL = "/v1/one/app/info";
    String URI_GAME_DETAIL = "/v1/one/game/info";
    String URI_GAME_TYPE = "/v1/one/game/cate";
    String URI_APP_TYPE = "/v1/one/app/cate";
    String URI_GAME_TYPE_LIST = "/v1/one/games";
    String URI_APP_TYPE_LIST = "/v1/one/apps";
    String URL_GET_SCREEN_SAVER = "/v1/one/screen/saver";

    String URI_GAME_BANNER = "/v1/one/game/banner";
    String URI_GAME_RANKING = "/v1/one/game/ranking";
    String URI_GAME_SELECT = "/v1/one/game/cate-sel";
    String URL_UPDATE_APPS = "/v1/one/updates";
    String URL_GET_SEARCH_RECOMMEND = "/v1/one/search/recommend";
    String URL_SEARCH_KEYWORD = "/v1/one/search";
    String URI_GAME_SUBJECY = "/v1/one/game/topic";
    String URI_GAME_SUBJECY_DETAIL = "/v1/one/game/topic-info";
    String URL_DOWNLOAD_STATIS = "/v1/one/notify/download";
    String URL_GET_ALL_GAME_PKG = "/v1/one/game/appids";

    /**
     * 获取首页推荐游戏，推荐应用，广告数据
     */

    @POST(URI_HOME_RECOMMENDED)
    Observable<BaseResponse<HomeAdCacheBean.DataBean>> getHomeRecommendList(@Body NoneBody body);

    /**
     * 根据类型id获取游戏列表
     */

    @POST(URI_GAME_TYPE_LIST)
    Observable<BaseResponse<List<GameListBean>>> getGameListByType(@Body StoreTypeListBody body);

    /**
     * App and game detail share the same request body and response bean and differ only in path.
     */
    @POST(URI_APP_DETAIL)
    Observable<BaseResponse<AppDetailBean>> getAppDetail(@Body AppDetailBody body);

    @POST(URI_GAME_DETAIL)
    Observable<BaseResponse<AppDetailBean>> getGameDetail(@Body AppDetailBody body);

    /**
     * Both category endpoints return the same StoreTypeBean list shape, one for games and one for
     * apps.
     */
    @POST(URI_GAME_TYPE)
    Observable<BaseResponse<List<StoreTypeBean>>> getGameTypeTitle(@Body NoneBody body);

    @POST(URI_APP_TYPE)
    Observable<BaseResponse<List<StoreTypeBean>>> getAppTypeTitle(@Body NoneBody body);

    /**
     * Same request and response types as getGameListByType, against the app list path.
     */
    @POST(URI_APP_TYPE_LIST)
    Observable<BaseResponse<List<GameListBean>>> getAppListByType(@Body StoreTypeListBody body);

    /**
     * 获取屏保程序
     */
    @POST(URL_GET_SCREEN_SAVER)
    Observable<BaseResponse<ScreenSaverBody.DataBean>> getScreenSaver(@Body NoneBody body);

    /**
     * Banner and ranking reuse GameListBean as their item type, the same as the category lists.
     */
    @POST(URI_GAME_BANNER)
    Observable<BaseResponse<List<GameListBean>>> getGameBannerList(@Body NoneBody body);


    @POST(URI_GAME_RANKING)
    Observable<BaseResponse<List<GameListBean>>> getGameRankingList(@Body NoneBody body);

    @POST(URI_GAME_SELECT)
    Observable<BaseResponse<List<GameSelectBean>>> getGameSelect(@Body NoneBody body);

    /**
     * Takes an AppUpdateBody and returns one AppUpdateBean per entry in the response list.
     */
    @POST(URL_UPDATE_APPS)
    Observable<BaseResponse<List<AppUpdateBean>>> getAppUpdateList(@Body AppUpdateBody body);

    @POST(URL_GET_SEARCH_RECOMMEND)
    Observable<BaseResponse<List<SearchRecommendBody>>> getSearchRecommend(@Body NoneBody body);

    /**
     * Keyword search takes a KeywordBody and returns SearchListBody items.
     */
    @POST(URL_SEARCH_KEYWORD)
    Observable<BaseResponse<List<SearchListBody>>> getSearchKeyword(@Body KeywordBody body);

    @POST(URI_GAME_SUBJECY)
    Observable<BaseResponse<List<SubjectBean>>> getGameSubjectList(@Body NoneBody body);

    /**
     * Returns a single SubjectDetailBean rather than a list.
     */
    @POST(URI_GAME_SUBJECY_DETAIL)
    Observable<BaseResponse<SubjectDetailBean>> getGameSubjectDetail(@Body SubjectDetailBody body);

    /**
     * Uses the raw BaseResponse type, so no payload type is declared and callers only get the
     * response envelope.
     */
    @POST(URL_DOWNLOAD_STATIS)
    Observable<BaseResponse> statisticalDownload(@Body DownloadStatisBody body);

    /**
     * Returns plain strings rather than beans.
     */
    @POST(URL_GET_ALL_GAME_PKG)
    Observable<BaseResponse<List<String>>> getAllGamePkg(@Body NoneBody body);

}
