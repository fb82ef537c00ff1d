package com.symenix.android.base.interfaces;

/**
 * What happened to an ad; the name is reported to the ad server.
 */
public enum AdAction {
    View,
    Click,
    Close
}
