package com.symenix.android.base.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;

import com.symenix.android.base.helper.NavMenuItem;

import java.util.List;

/**
 * Supplies the side menu items and opens the screen of a tapped item.
 */
public interface NavigationMenuHelper {
    void loadMenuConfig(Activity activity);

    List<NavMenuItem> getMenuItems(Activity activity);

    void setDrawerLayout(DrawerLayout drawerLayout);

    /** An item was tapped; the helper closes the drawer. */
    void handleItemClick(Context context, NavMenuItem item);

    /** The drawer finished closing after a tap on item; the item's target is opened now. */
    void drawerClosed(Activity activity, NavMenuItem item);

    boolean isDynamicCategoryExpanded();

    void setDynamicCategoryExpanded(boolean expanded);

    /** Titles of the favourite sport categories shown under the collapsable row. */
    List<String> getDynamicDisplayTitles();

    String getTitleFromTarget(String target);
}
