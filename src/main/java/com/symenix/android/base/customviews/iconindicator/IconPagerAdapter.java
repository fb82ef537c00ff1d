package com.symenix.android.base.customviews.iconindicator;

/**
 * Implemented by a ViewPager's adapter to give {@link IconPageIndicator} one icon per page.
 */
public interface IconPagerAdapter {

    /** The drawable shown for the page; its selected state marks the current page. */
    int getIconResId(int index);

    int getCount();
}
