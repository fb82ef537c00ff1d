package com.symenix.android.base.interfaces;

import android.content.Context;
import android.widget.LinearLayout;

import com.symenix.android.base.util.Logger;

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

    /**
     * The AerServ SDK is not part of the app, so no request ever fills: banners leave their container
     * empty, no interstitial shows and no fragment keeps an ad area.
     */
    class NoFill implements AerServHelper {
        private static final String mLogTag = "AERSERV";

        private void noFill(String place, LinearLayout adContainer) {
            Logger.d(mLogTag, "No fill for " + place);
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        }

        @Override public void bindListenActivityAerServAd(Context context, LinearLayout adContainer) { noFill("listen", adContainer); }
        @Override public void bindMainActivityAerServAd(Context context, LinearLayout adContainer) { noFill("main", adContainer); }
        @Override public void bindMainInterstitialAd(Context context) { noFill("interstitial", null); }
        @Override public void bindVenueActivityAerServAd(Context context, LinearLayout adContainer) { noFill("venue", adContainer); }
        @Override public void bindVenueListingActivityAerServAd(Context context, LinearLayout adContainer) { noFill("venue listing", adContainer); }
        @Override public void bindRewardActivityAerServAd(Context context, LinearLayout adContainer) { noFill("rewards", adContainer); }
        @Override public void bindWebActivityAerServAd(Context context, LinearLayout adContainer) { noFill("web", adContainer); }
        @Override public void bindFeedAerServAd(Context context, LinearLayout adContainer) { noFill("feed", adContainer); }
        @Override public boolean requireAerServInFragment(int fragmentId) { return false; }
    }
}
