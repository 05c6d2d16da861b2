/*
 * Quick-entry item; the constructor sets only modelType, leaving name, icons, typeId and
 * extraAction to be assigned afterwards.
 */
package com.melsavio.phoenixonelauncher.model;

public class HomeQuickEntryModel extends BaseModel {
    public String showName;
    public String iconUrl;
    public int localIconRes;
    public int typeId;
    public String extraAction;

    public HomeQuickEntryModel(int modelType) {
        this.modelType = modelType;
    }
}
