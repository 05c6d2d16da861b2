/*
 * Read-only holder of a topic's numeric id and banner string; the class never sets either field,
 * so both keep whatever filled the object.
 */
package com.melsavio.phoenixonelauncher.store.bean;

/**
 * One game topic in the store header: its id opens the topic detail and its banner is shown.
 */
public class SubjectBean {

    private int id;
    private String banner;

    public int getId() {
        return id;
    }

    public String getBanner() {
        return banner;
    }
}
