/*
 * Data types for the home recommendation reply. A DataBean has a version string, a list of ad
 * pages and a locally kept displayed flag, and each HomeRecommendBean describes one page. Only
 * displayed has a setter, so all other values arrive when the objects are deserialized.
 */
package com.melsavio.phoenixonelauncher.home.bean;

import java.util.List;

/**
 * Holds the types of the home recommendation reply; the reply's data is a DataBean, which is also
 * what the home_recommend_data cache file stores as JSON.
 */
public class HomeAdCacheBean {

    public static class DataBean {

        private String version;
        /**
         * Set only on the cached copy, once its list has been shown; the server never sends it.
         */
        private boolean displayed;
        private List<HomeRecommendBean> recommends;

        public String getVersion() {
            return version;
        }

        public boolean isDisplayed() {
            return displayed;
        }

        public void setDisplayed(boolean displayed) {
            this.displayed = displayed;
        }

        public List<HomeRecommendBean> getRecommends() {
            return recommends;
        }

        /**
         * One home ad page. display_time is in seconds; type is "game" or "topic".
         */
        public static class HomeRecommendBean {

            private String cover_url;
            private String package_name;
            private String display_name;
            /**
             * An int field, so it reads 0 when never filled.
             */
            private int display_time;
            private String type;

            public String getCover_url() {
                return cover_url;
            }

            public String getPackage_name() {
                return package_name;
            }

            public String getDisplay_name() {
                return display_name;
            }

            public int getDisplay_time() {
                return display_time;
            }

            public String getType() {
                return type;
            }
        }
    }
}
