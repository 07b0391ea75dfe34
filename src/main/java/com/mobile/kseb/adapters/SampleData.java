package com.mobile.kseb.adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen's grid, in the order its click handler expects: 0 registration, 1 forgot
 * password, 2 forgot user id.
 */
public final class SampleData {
    public static List<CategoryItem> loadProducts() {
        List<CategoryItem> items = new ArrayList<>();
        items.add(new CategoryItem("New User Registration"));
        items.add(new CategoryItem("Forgot Password"));
        items.add(new CategoryItem("Forgot User ID"));
        return items;
    }
}
