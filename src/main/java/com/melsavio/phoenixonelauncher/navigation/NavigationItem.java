/*
 * Holds one navigation header's title, set by the constructor and shown by NavigationListAdapter.
 */
package com.melsavio.phoenixonelauncher.navigation;

public class NavigationItem {
    public NavigationItem(String title) {
        this.title = title;
    }

    public String title;
}
