/*
 * Home content entry adding names, icon and cover URLs, a default icon resource, a display type
 * and an optional list of pager models to BaseModel.
 */
package com.melsavio.phoenixonelauncher.model;

import java.util.List;

public class HomeMainContentModel extends BaseModel{
    public String packageName;
    public String showName;
    public String iconUrl;
    public String coverUrl;
    public int defaultIconRes;
    public int displayType;

    /**
     * Sets only modelType; every other field keeps its default.
     */
    public HomeMainContentModel(int modelType){
        this.modelType = modelType;
    }

    /**
     * Null until assigned.
     */
    public List<HomeMainPagerModel> mPagerModels;

    /**
     * Omits the inherited modelType; the list prints through its own toString.
     */
    @Override
    public String toString() {
        return "HomeMainContentModel{" +
                "packageName='" + packageName + '\'' +
                ", showName='" + showName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", defaultIconRes=" + defaultIconRes +
                ", displayType=" + displayType +
                ", mPagerModels=" + mPagerModels +
                '}';
    }
}
