/*
 * Mutable holder filled in one constructor call. start and count pass through unchecked, so zero
 * or negative values reach the request as given.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

/**
 * Request body for one page of a category's list: the category id, the first index and how many
 * items to return.
 */
public class StoreTypeListBody {
    public String category;
    public int start;
    public int count;

    public StoreTypeListBody(String category, int start, int count) {
        this.category = category;
        this.start = start;
        this.count = count;
    }
}
