package com.symenix.android.base.analytics;

/**
 * Names of the properties sent with an analytics event; the constant name is the property name.
 */
public enum AnalyticsEventProperty {
    action,
    adid,
    app,
    feedid,
    itemName,
    msg,
    result,
    source,
    type
}
