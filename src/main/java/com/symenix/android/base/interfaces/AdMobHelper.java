package com.symenix.android.base.interfaces;

import android.content.Context;
import android.widget.LinearLayout;

import com.symenix.android.base.util.Logger;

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

    /**
     * The app holds no AdMob ad units, so no request ever fills: banners leave their container
     * empty, no interstitial shows and no fragment keeps an ad area.
     */
    class NoFill implements AdMobHelper {
        private static final String mLogTag = "ADMOB";

        private void noFill(String place, LinearLayout adContainer) {
            Logger.d(mLogTag, "No fill for " + place);
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        }

        @Override public void bindListenActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("listen", adContainer); }
        @Override public void bindMainActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("main", adContainer); }
        @Override public void bindMainInterstitialAd(Context context) { noFill("interstitial", null); }
        @Override public void bindVenueActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("venue", adContainer); }
        @Override public void bindVenueListingActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("venue listing", adContainer); }
        @Override public void bindRewardActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("rewards", adContainer); }
        @Override public void bindWebActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("web", adContainer); }
        @Override public void bindFeedAdMobAd(Context context, LinearLayout adContainer) { noFill("feed", adContainer); }
        @Override public boolean requireAdMobInFragment(int fragmentId) { return false; }
    }
}
