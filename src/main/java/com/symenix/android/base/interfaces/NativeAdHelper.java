package com.symenix.android.base.interfaces;

/**
 * Native ads of one activity (see BaseApplication.getNativeAdHelper).
 */
public interface NativeAdHelper {
    /** The ad banner of the activity was tapped. */
    void onAdBannerClick();

    void registerForAds(AdType[] types);

    void registerForAds(AdDestination destination, AdPosition position);

    void unregisterFromAds();

    /** Shows a full screen ad for the app event once the activity can show it. */
    void scheduleFullScreenAd(String event, String eventId);
}
