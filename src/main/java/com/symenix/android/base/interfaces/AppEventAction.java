package com.symenix.android.base.interfaces;

/**
 * What an activity does with an app event broadcast (see BaseApplication.processAppEvent).
 */
public enum AppEventAction {
    None,
    LaunchFullScreenAd
}
