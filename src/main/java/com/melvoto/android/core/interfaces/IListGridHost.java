package com.melvoto.android.core.interfaces;

/**
 * An activity hosting feed lists; the lists report their scrolling and taps on empty content so
 * the host can hide or show its tab bar.
 */
public interface IListGridHost {
    /** The empty area of a list was tapped. */
    void onEmptyContentClicked();

    /** The list wants the tab bar on screen whatever the scrolling did. */
    void showTabbar();

    /**
     * The list scrolled; deltaY is positive when the content moved up (scrolling down).
     */
    void onListScrollChanged(float deltaY);
}
