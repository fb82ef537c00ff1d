/*
 * Holds navigation menu items in two fields; the getter prefers menus and falls back to MenuItems.
 */
package com.symenix.android.base.config;

import com.symenix.android.base.helper.NavMenuItem;

public class NavMenuConfig extends BaseConfig
{
    private NavMenuItem[] MenuItems;
    private NavMenuItem[] menus;

    public NavMenuItem[] getMenuItems()
    {
        return (menus != null) ? menus : MenuItems;
    }
}
