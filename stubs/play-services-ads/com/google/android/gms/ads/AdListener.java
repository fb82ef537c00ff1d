// Stand-in for the Google Mobile Ads SDK (not served): every ad request answers with no fill.
package com.google.android.gms.ads;

/** Ad lifecycle callbacks; each does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
