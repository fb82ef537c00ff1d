package com.melvoto.android.core.sal.ads;

/**
 * Body of POST {AdReportingUrl}/ads/activity: what happened to an ad (View, Click, Close), when
 * (ms since the epoch), on which screen and position, for which app event (full screen ads; null
 * otherwise) and channel.
 */
public class AdActivityInfo {
    public int adId;
    public String action;
    public String event;
    public String destination;
    public String position;
    public long timestamp;
    public String channelId;
}
