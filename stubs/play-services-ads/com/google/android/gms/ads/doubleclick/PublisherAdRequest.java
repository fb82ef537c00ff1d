// Stand-in for the Google Mobile Ads SDK (not served): every ad request answers with no fill.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/** An ad request with optional targeting extras. */
public final class PublisherAdRequest {

    /** Error code handed to AdListener.onAdFailedToLoad when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final AdMobExtras mExtras;

    private PublisherAdRequest(AdMobExtras extras) {
        mExtras = extras;
    }

    public static final class Builder {

        private AdMobExtras mExtras;

        public Builder addNetworkExtras(AdMobExtras extras) {
            mExtras = extras;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(mExtras);
        }
    }
}
