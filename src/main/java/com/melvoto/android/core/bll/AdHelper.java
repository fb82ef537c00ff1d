package com.melvoto.android.core.bll;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.ads.Ad;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;

/**
 * The native ads of one screen. While registered it keeps the ads of its screen position loaded
 * through AdManager, asking the server again every server refresh time (key 507, seconds). While
 * in-feed ads are on screen, rotation broadcasts ROTATE_IN_FEED_AD once the in-feed display time
 * (key 505, seconds) has passed. Used on the main thread; init() must run first.
 */
public class AdHelper {

    private Handler mHandler;
    private AdDestination mDestination;
    private AdPosition mPosition;
    private boolean mRotating;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            if (mDestination != null) {
                AdManager.Instance.loadAds(mDestination, mPosition);
                int seconds = Config.Instance.getConfigIntVal(ConfigValue.NativeAdsServerRefreshSec);
                if (seconds > 0) {
                    mHandler.postDelayed(this, seconds * 1000L);
                }
            }
        }
    };

    /** One rotation; the screen starts the next once it shows the rotated ads. */
    private final Runnable mRotate = new Runnable() {
        @Override
        public void run() {
            mRotating = false;
            CoreApplication.getInstance().localBroadcast(new Intent(AdManager.ROTATE_IN_FEED_AD));
        }
    };

    public void init() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Loads the ads of the screen position now and keeps them fresh until unregisterFromAds. A
     * null destination registers nothing.
     */
    public void registerForAds(AdDestination destination, AdPosition position) {
        mHandler.removeCallbacks(mRefresh);
        mDestination = destination;
        mPosition = position;
        mRefresh.run();
    }

    public void unregisterFromAds() {
        stopInFeedAdRotation();
        mHandler.removeCallbacks(mRefresh);
        mDestination = null;
    }

    /**
     * In-feed ads are handed out in turn: with three ads, positions 0, 3 and 6 get the first one.
     *
     * @return the ad for the position, or null when the type is not in-feed or no ads are loaded
     */
    public Ad getAdForPos(int pos, AdType type) {
        Ad[] ads = (type == AdType.InFeed && mDestination != null)
                ? AdManager.Instance.getAds(mDestination, AdPosition.InFeed) : null;
        return (ads == null || ads.length == 0) ? null : ads[pos % ads.length];
    }

    /**
     * Schedules the next rotation, unless one is already pending or the display time is not set.
     */
    public void startInFeedAdRotation() {
        int seconds = Config.Instance.getConfigIntVal(ConfigValue.NativeAdInFeedDisplaySec);
        if (!mRotating && seconds > 0) {
            mRotating = true;
            mHandler.postDelayed(mRotate, seconds * 1000L);
        }
    }

    public void stopInFeedAdRotation() {
        mRotating = false;
        mHandler.removeCallbacks(mRotate);
    }
}
