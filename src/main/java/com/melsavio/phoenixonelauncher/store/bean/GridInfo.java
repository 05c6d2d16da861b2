/*
 * Mutable value object: the two-argument constructor sets the column count and the gap, and the
 * setters fill in the item size later.
 */
package com.melsavio.phoenixonelauncher.store.bean;

/**
 * Column count, gap and item size of a grid, as worked out by the Utils grid helpers. Item width
 * and height stay 0 unless a helper sets them.
 */
public class GridInfo {

    private int spanCount;
    private int spacing;
    private int itemWidth;
    private int itemHeight;

    /**
     * Leaves every field at 0, spanCount included, so the column count must be set before use.
     */
    public GridInfo() {
    }

    public GridInfo(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }
}
