/*
 * Immutable pair of an id string and a display name.
 */
package com.melsavio.phoenixonelauncher.store.bean;

public class StoreTypeBean {

    private String id;
    private String name;

    public StoreTypeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the id; no getter carries that field's own name.
     */
    public String getCategory() {
        return id;
    }

    public String getName() {
        return name;
    }
}
