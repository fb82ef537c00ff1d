package com.symenix.android.base.interfaces;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * AerServ banners and interstitial of the screens (see BaseApplication.getAerServHelper).
 */
public interface AerServHelper {

    void bindListenActivityAerServAd(Context context, LinearLayout adContainer);
    void bindMainActivityAerServAd(Context context, LinearLayout adContainer);
    void bindMainInterstitialAd(Context context);
    void bindVenueActivityAerServAd(Context context, LinearLayout adContainer);
    void bindVenueListingActivityAerServAd(Context context, LinearLayout adContainer);
    void bindRewardActivityAerServAd(Context context, LinearLayout adContainer);
    void bindWebActivityAerServAd(Context context, LinearLayout adContainer);
    void bindFeedAerServAd(Context context, LinearLayout adContainer);

    /** @return whether the fragment of the id shows the ad area */
    boolean requireAerServInFragment(int fragmentId);
}
