// Stand-in for the Google Mobile Ads SDK (not served): every ad request answers with no fill.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/** Custom targeting values sent with a request. */
public final class AdMobExtras {

    private final Bundle mExtras;

    public AdMobExtras(Bundle extras) {
        mExtras = extras;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
