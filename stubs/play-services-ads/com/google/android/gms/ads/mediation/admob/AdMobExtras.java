// Stand-in for the Google Mobile Ads SDK (not served): every ad request answers with no fill.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/** Custom targeting values sent with a request; the stand-in sends nothing, so it keeps none. */
public final class AdMobExtras {

    public AdMobExtras(Bundle extras) {
    }
}
