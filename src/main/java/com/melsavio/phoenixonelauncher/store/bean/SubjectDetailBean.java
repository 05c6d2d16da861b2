/*
 * Holds a subject's id, banner, name, brief and list of GameListBean games, all fixed at
 * construction and exposed only through getters.
 */
package com.melsavio.phoenixonelauncher.store.bean;

import java.util.List;

public class SubjectDetailBean {
    private int id;
    private String banner;
    private String name;
    private String brief;
    private List<GameListBean> games;

    public SubjectDetailBean(int id, String banner, String name, String brief, List<GameListBean> games) {
        this.id = id;
        this.banner = banner;
        this.name = name;
        this.brief = brief;
        // The list is stored by reference and not copied, so later changes made by the caller show
        // through getGames.
        this.games = games;
    }

    public int getId() {
        return id;
    }

    public String getBanner() {
        return banner;
    }

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public List<GameListBean> getGames() {
        return games;
    }
}
