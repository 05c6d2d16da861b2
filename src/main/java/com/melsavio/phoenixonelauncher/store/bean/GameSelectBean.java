/*
 * Read-only entry filled by Gson from the reply; a field stays null for any key the reply omits.
 */
package com.melsavio.phoenixonelauncher.store.bean;

/**
 * One curated selection on the store's "selected" tab. The id is a string because it is sent back
 * as the category of a game list request.
 */
public class GameSelectBean {

    private String id;
    private String name;
    private String cover;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
