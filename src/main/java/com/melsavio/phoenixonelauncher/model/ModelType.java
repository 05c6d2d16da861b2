/*
 * Integer codes grouped by prefix; the HOME_MAIN and FILE_HOME groups both reuse 0 to 3, so a code
 * means nothing without its group.
 */
package com.melsavio.phoenixonelauncher.model;

public interface ModelType {
    int HOME_MAIN_CONTENT_TITLE = 0;
    int HOME_MAIN_CONTENT_MEDIUM = 1;
    int HOME_MAIN_CONTENT_APP = 2;
    int HOME_MAIN_CONTENT_MEDIUM_PAGER = 3;
    int HOME_QUICK_ENTRY_SIMPLE = 4;

    int FILE_HOME_CONTENT_TITLE = 0;
    int FILE_HOME_CONTENT_DIR = 1;
    int FILE_HOME_CONTENT_CATEGORY = 2;
    int FILE_HOME_CONTENT_STORAGE = 3;

    /**
     * Quick-entry type codes sit at 1001 and above, apart from the 0 to 4 range above.
     */
    int HOME_QUICK_TYPE_SETTING = 1001;
    int HOME_QUICK_TYPE_FILEMANAGER = 1002;
    int HOME_QUICK_TYPE_SHARE_DIR = 1003;
    int HOME_QUICK_TYPE_EXTERNAL_DEVICE = 1004;
    int HOME_QUICK_TYPE_DOWNLOAD_INFO = 1005;
}
