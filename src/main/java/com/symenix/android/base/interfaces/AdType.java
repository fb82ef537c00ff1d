package com.symenix.android.base.interfaces;

/**
 * Kind of native ad a screen registers for.
 */
public enum AdType {
    FullScreen,
    InFeed
}
