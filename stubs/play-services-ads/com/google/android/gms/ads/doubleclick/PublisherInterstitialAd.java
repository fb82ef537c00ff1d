// Stand-in for the Google Mobile Ads SDK (not served): every ad request answers with no fill.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Full-screen ad. It never loads: loadAd answers, on the main looper, with
 * onAdFailedToLoad(ERROR_CODE_NO_FILL), isLoaded() stays false and show() displays nothing.
 */
public final class PublisherInterstitialAd {

    private static final String TAG = "PublisherInterstitialAd";

    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "No fill for interstitial unit " + mAdUnitId);
        PublisherAdRequest.postNoFill(() -> mAdListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d(TAG, "Interstitial not loaded; nothing to show");
    }
}
