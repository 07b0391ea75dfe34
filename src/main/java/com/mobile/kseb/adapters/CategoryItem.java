package com.mobile.kseb.adapters;

/**
 * One tile of the login screen's grid.
 */
public final class CategoryItem {
    public final String title;

    public CategoryItem(String title) {
        this.title = title;
    }
}
