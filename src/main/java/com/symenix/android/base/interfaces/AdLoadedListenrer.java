package com.symenix.android.base.interfaces;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Told when a DFP ad request finishes. The view is null when no ad was loaded.
 */
public interface AdLoadedListenrer {
    void onAdLoad(PublisherAdView adView);
}
