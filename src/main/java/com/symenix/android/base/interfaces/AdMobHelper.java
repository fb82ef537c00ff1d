package com.symenix.android.base.interfaces;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * AdMob banners and interstitial of the screens (see BaseApplication.getAdMobHelper).
 */
public interface AdMobHelper {

    void bindListenActivityAdMobAd(Context context, LinearLayout adContainer);
    void bindMainActivityAdMobAd(Context context, LinearLayout adContainer);
    void bindMainInterstitialAd(Context context);
    void bindVenueActivityAdMobAd(Context context, LinearLayout adContainer);
    void bindVenueListingActivityAdMobAd(Context context, LinearLayout adContainer);
    void bindRewardActivityAdMobAd(Context context, LinearLayout adContainer);
    void bindWebActivityAdMobAd(Context context, LinearLayout adContainer);
    void bindFeedAdMobAd(Context context, LinearLayout adContainer);

    /** @return whether the fragment of the id shows the ad area */
    boolean requireAdMobInFragment(int fragmentId);
}
