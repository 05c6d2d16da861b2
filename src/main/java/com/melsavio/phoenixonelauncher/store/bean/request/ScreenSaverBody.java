/*
 * Plain holders for a screen saver reply. DataBean wraps a list of RecommendBean pictures, and
 * each RecommendBean carries the strings that describe one picture and where it leads. Neither
 * class sets its own fields, so every field stays null until something fills the object, and the
 * getters return the values unchanged.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

import java.util.List;

/**
 * Holds the types of the screen saver reply; the reply's data is a DataBean.
 */
public class ScreenSaverBody {

    public static class DataBean {

        private List<RecommendBean> screen;

        public List<RecommendBean> getScreen() {
            return screen;
        }
    }

    /**
     * One screen saver picture. type is "game", "app" or "topic", with rid the id to open, or
     * "link", with link the address to view.
     */
    public static class RecommendBean {

        private String cover_hori;
        private String name;
        private String brief;
        private String type;
        private String rid;
        private String link;

        public String getCover_hori() {
            return cover_hori;
        }

        public String getName() {
            return name;
        }

        public String getBrief() {
            return brief;
        }

        public String getType() {
            return type;
        }

        public String getRid() {
            return rid;
        }

        public String getLink() {
            return link;
        }

        @Override
        public String toString() {
            // A null field prints as the word null, so a picture with no link shows "link = null".
            return "cover_hori = " + cover_hori + "; name = " + name + "; brief = " + brief
                    + "; type = " + type + "; rid = " + rid + "; link = " + link;
        }
    }
}
