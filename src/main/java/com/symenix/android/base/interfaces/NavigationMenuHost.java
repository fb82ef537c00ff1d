package com.symenix.android.base.interfaces;

/**
 * An activity that hosts the navigation menu fragments.
 */
public interface NavigationMenuHost {
    NavigationMenuHelper getHelper();
}
