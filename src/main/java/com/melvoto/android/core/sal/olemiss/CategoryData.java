package com.melvoto.android.core.sal.olemiss;

import java.util.ArrayList;

/**
 * The categories JSON: every sport category the app can show, each with its sub-categories.
 */
public class CategoryData {
    private ArrayList<Categories> categories;

    public ArrayList<Categories> getCategories() {
        return categories;
    }
}
