// Stand-in for the Google Mobile Ads SDK (not served): every ad request answers with no fill.
package com.google.android.gms.ads.doubleclick;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.function.Supplier;

/** An ad request; targeting extras are taken and dropped, since no ad is ever fetched. */
public final class PublisherAdRequest {

    /** Error code handed to AdListener.onAdFailedToLoad when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {
    }

    /** Answers a load with no fill, later on the main looper, to the listener the ad has by then. */
    static void postNoFill(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = listener.get();
            if (l != null) {
                l.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {

        public Builder addNetworkExtras(AdMobExtras extras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
