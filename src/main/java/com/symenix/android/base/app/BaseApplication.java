package com.symenix.android.base.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdMobHelper;
import com.symenix.android.base.interfaces.AerServHelper;
import com.symenix.android.base.interfaces.AppEventAction;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.interfaces.DFPHelper;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;

/**
 * Application base of the base layer. The app's own application class supplies the helpers and
 * screens through the abstract methods; the feature switches come from Config.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication sInstance;

    private static final NoFillAds sNoFillAds = new NoFillAds();

    private boolean mInitialized;
    protected String mInitError;

    /**
     * Set on construction, so content providers, which start before onCreate, find it.
     */
    public BaseApplication() {
        sInstance = this;
    }

    public static BaseApplication theInstance() {
        return sInstance;
    }

    /**
     * Subclasses do their start-up work and call super last, which marks the app initialized.
     */
    public void initialize() {
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * @return why initialize failed, shown to the user before the screen closes
     */
    public String getInitError() {
        return mInitError;
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public boolean isDFPAdSupported() {
        return Config.Instance.getConfigBoolVal(ConfigValue.DfpAdsSupported);
    }

    public boolean isAdMobAdSupported() {
        return Config.Instance.getConfigBoolVal(ConfigValue.AdMobAdsSupported);
    }

    public boolean isAerServAdSupported() {
        return Config.Instance.getConfigBoolVal(ConfigValue.AerServAdsSupported);
    }

    /**
     * @return the AerServ ads of the screens; the SDK is not part of the app, so they never fill
     */
    public AerServHelper getAerServHelper() {
        return sNoFillAds;
    }

    /**
     * @return the AdMob ads of the screens; the app holds no AdMob units, so they never fill
     */
    public AdMobHelper getAdMobHelper() {
        return sNoFillAds;
    }

    public boolean isFavouriteSportSupported() {
        return Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported);
    }

    public boolean isPushNotificationsSupported() {
        return Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported);
    }

    /**
     * @return the local broadcast actions that activities listen to as app events; none by default
     */
    public String[] getAppEventsToRegister() {
        return null;
    }

    /**
     * @return the event name of a registered app event action
     */
    public String getAppEventName(String action) {
        return action;
    }

    /**
     * Turns a received app event into the action an activity takes.
     */
    public abstract AppEventAction processAppEvent(Context context, Intent intent);

    public abstract Class getLandingActivity();

    public abstract DeepLinkHandler getDeepLinkManager();

    public abstract NavigationMenuHelper getNavigationMenuHelper();

    public abstract PushNotificationHelper getPushNotificationHelper();

    public abstract DFPHelper getDFPHelper();

    public abstract CollegeStatsHelper getCollegeStatsHelper();

    public abstract NativeAdHelper getNativeAdHelper(Activity activity);

    /**
     * @return a headless fragment every activity adds to follow live scores, or null
     */
    public abstract Fragment getDynamicFragment();

    public abstract String getDynamicFragmentTag();

    /**
     * The AdMob and AerServ ads of the screens: the app holds no AdMob ad units and the AerServ SDK
     * is not part of the app, so no request ever fills: banners leave their container empty, no
     * interstitial shows and no fragment keeps an ad area.
     */
    private static final class NoFillAds implements AdMobHelper, AerServHelper {
        private static final String mLogTag = "ADS";

        private void noFill(String place, LinearLayout adContainer) {
            Logger.d(mLogTag, "No fill for " + place);
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        }

        @Override public void bindMainInterstitialAd(Context context) { noFill("interstitial", null); }

        @Override public void bindListenActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("AdMob listen", adContainer); }
        @Override public void bindMainActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("AdMob main", adContainer); }
        @Override public void bindVenueActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("AdMob venue", adContainer); }
        @Override public void bindVenueListingActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("AdMob venue listing", adContainer); }
        @Override public void bindRewardActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("AdMob rewards", adContainer); }
        @Override public void bindWebActivityAdMobAd(Context context, LinearLayout adContainer) { noFill("AdMob web", adContainer); }
        @Override public void bindFeedAdMobAd(Context context, LinearLayout adContainer) { noFill("AdMob feed", adContainer); }
        @Override public boolean requireAdMobInFragment(int fragmentId) { return false; }

        @Override public void bindListenActivityAerServAd(Context context, LinearLayout adContainer) { noFill("AerServ listen", adContainer); }
        @Override public void bindMainActivityAerServAd(Context context, LinearLayout adContainer) { noFill("AerServ main", adContainer); }
        @Override public void bindVenueActivityAerServAd(Context context, LinearLayout adContainer) { noFill("AerServ venue", adContainer); }
        @Override public void bindVenueListingActivityAerServAd(Context context, LinearLayout adContainer) { noFill("AerServ venue listing", adContainer); }
        @Override public void bindRewardActivityAerServAd(Context context, LinearLayout adContainer) { noFill("AerServ rewards", adContainer); }
        @Override public void bindWebActivityAerServAd(Context context, LinearLayout adContainer) { noFill("AerServ web", adContainer); }
        @Override public void bindFeedAerServAd(Context context, LinearLayout adContainer) { noFill("AerServ feed", adContainer); }
        @Override public boolean requireAerServInFragment(int fragmentId) { return false; }
    }
}
