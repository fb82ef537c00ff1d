package com.symenix.android.base.interfaces;

/**
 * Where on the screen an ad sits.
 */
public enum AdPosition {
    Bottom,
    InFeed
}
