/*
 * Gson fills it by reflection, matching each field name to a JSON key, so renaming a field breaks
 * parsing; it exposes getters only. Serializing it also writes its lists, so MediaBean and
 * GameListBean must stay Serializable. With no serialVersionUID declared, Java derives one from
 * the class shape, so adding or removing fields makes earlier serialized copies unreadable.
 */
package com.melsavio.phoenixonelauncher.store.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one app or game, as the app and game info calls return it. app_id is the package
 * name. It is Serializable because the game detail is kept in the disk cache and its media list is
 * handed on in Intents and Bundles.
 */
public class AppDetailBean implements Serializable {

    private String app_id;
    private String name;
    private String version_name;
    private int version_code;
    private float rating;
    private String brief;
    /**
     * Package size in bytes.
     */
    private long size;
    private String icon_512;
    private String cover_hori;
    private String cover_vert;
    private String download_url;
    /**
     * Input device flags: 1 means the game supports the device, anything else means it does not.
     */
    private int keyboard;
    private int control;
    private int mouse;
    private int handle;
    /**
     * Null when the reply has no media key; Gson does not substitute an empty list.
     */
    private List<MediaBean> media;
    private String producer_name;
    /**
     * Entries in the store list shape; either list is null when the reply leaves it out.
     */
    private List<GameListBean> producer_games;
    private List<GameListBean> relation_games;

    public String getApp_id() {
        return app_id;
    }

    public String getName() {
        return name;
    }

    public String getVersion_name() {
        return version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public float getRating() {
        return rating;
    }

    public String getBrief() {
        return brief;
    }

    /**
     * Raw byte count, which needs formatting before display.
     */
    public long getSize() {
        return size;
    }

    public String getIcon_512() {
        return icon_512;
    }

    public String getCover_hori() {
        return cover_hori;
    }

    public String getCover_vert() {
        return cover_vert;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getKeyboard() {
        return keyboard;
    }

    public int getControl() {
        return control;
    }

    public int getMouse() {
        return mouse;
    }

    public int getHandle() {
        return handle;
    }

    /**
     * Returns the bean's own list, so changes made through it change the bean.
     */
    public List<MediaBean> getMedia() {
        return media;
    }

    public String getProducer_name() {
        return producer_name;
    }

    public List<GameListBean> getProducer_games() {
        return producer_games;
    }

    public List<GameListBean> getRelation_games() {
        return relation_games;
    }

    /**
     * One preview item. type is "image" or "video"; an image shows url, a video plays url and
     * shows cover as its still.
     */
    public static class MediaBean implements Serializable {

        /**
         * Compared as a string; the type defines no values other than the two named above.
         */
        private String type;
        private String url;
        private String cover;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getCover() {
            return cover;
        }
    }
}
