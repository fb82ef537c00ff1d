// Stand-in for the Google Mobile Ads SDK (not served): every ad request answers with no fill.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Banner ad view. It stays empty: each loadAd answers, on the main looper, with
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener set by then.
 */
public class PublisherAdView extends FrameLayout {

    private static final String TAG = "PublisherAdView";

    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "No fill for ad unit " + mAdUnitId);
        PublisherAdRequest.postNoFill(() -> mAdListener);
    }
}
