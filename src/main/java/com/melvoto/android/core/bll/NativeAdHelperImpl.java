/*
 * Shows and tracks the ads of one activity. registerForAds(destination, position) records the
 * screen, listens for the AdManager.ADS_UPDATED local broadcast, and redraws the bottom banner
 * through showBanner. showBanner rebuilds the banner container from the first ad AdManager holds
 * for the screen's bottom slot. unregisterFromAds undoes all of this and hides the banner.
 * scheduleFullScreenAd shows the screen's first ad in a full screen dialog, but only after
 * registerForAds(types) has listed FullScreen, and closes it on a main-thread timer. A shown ad
 * reports a View, and a tapped one reports a Click before its URL opens.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.sal.ads.Ad;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.util.Logger;

import java.net.MalformedURLException;
import java.util.Arrays;

/**
 * The native ads of one activity: the bottom banner of its current screen, shown in the
 * activity's BottomBannerFragContainer and kept loaded through AdHelper, and the full screen ad
 * of an app event, the screen's first ad shown over the activity for the full screen display time
 * (key 506, seconds). A tapped ad opens its URL.
 */
public class NativeAdHelperImpl implements NativeAdHelper {

    private static final String mLogTag = "NATIVE_AD_HELPER";

    private final Activity mActivity;
    private final AdHelper mAdHelper = new AdHelper();
    /**
     * Null while nothing is registered; showBanner and scheduleFullScreenAd then find no ads.
     */
    private AdDestination mDestination;
    private AdPosition mPosition;
    private boolean mFullScreenAllowed;
    /**
     * The ad the banner shows now, reset on each showBanner. A banner tap opens it, and a null
     * value makes the tap do nothing.
     */
    private Ad mBannerAd;

    /**
     * Redraws the banner each time AdManager announces new ads, but only while registered.
     */
    private final BroadcastReceiver mAdsUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBanner();
        }
    };

    public NativeAdHelperImpl(Activity activity) {
        mActivity = activity;
        mAdHelper.init();
    }

    @Override
    public void onAdBannerClick() {
        openAd(mBannerAd, AdPosition.Bottom);
    }

    /**
     * The kinds of ads the activity takes (on resume); full screen ads show only when listed.
     */
    @Override
    public void registerForAds(AdType[] types) {
        // A null array turns full screen ads off. An array holding FullScreen allows them; an
        // empty one does not.
        mFullScreenAllowed = types != null && Arrays.asList(types).contains(AdType.FullScreen);
    }

    @Override
    public void registerForAds(AdDestination destination, AdPosition position) {
        // Drops the previous registration first, so the receiver is registered once and the helper
        // follows only the new screen.
        unregisterFromAds();
        mDestination = destination;
        mPosition = position;
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mAdsUpdated, new IntentFilter(AdManager.ADS_UPDATED));
        mAdHelper.registerForAds(destination, position);
        // Draws at once from the ads already held, without waiting for the next broadcast.
        showBanner();
    }

    @Override
    public void unregisterFromAds() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mAdsUpdated);
        mAdHelper.unregisterFromAds();
        // With no destination, the showBanner call below finds no ads and hides the banner;
        // mPosition keeps its value.
        mDestination = null;
        showBanner();
    }

    @Override
    public void scheduleFullScreenAd(String event, String eventId) {
        // The full screen ad comes from the registered screen's own slot; with no registration
        // there is none.
        Ad[] ads = (mDestination == null) ? null : AdManager.Instance.getAds(mDestination, mPosition);
        // isFinishing keeps a dialog from opening over an activity that is closing.
        if (!mFullScreenAllowed || ads == null || ads.length == 0 || mActivity.isFinishing()) {
            Logger.d(mLogTag, String.format("No full screen ad for event %s", event));
            return;
        }
        final Ad ad = ads[0];
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Android needs window features requested before setContentView, so this step comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        NetworkImageView image = newAdView(ad);
        // A tap dismisses the dialog, which also cancels the close timer through the dismiss
        // listener, then opens the ad.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAd(ad, mPosition);
            }
        });
        dialog.setContentView(image);
        // Closes the ad when its time is up; the isShowing check skips a dialog that is already
        // closed.
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // The main looper runs the close on the UI thread, whichever thread scheduled the ad.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Any dismissal, whether by tap, back or timer, removes a timer still waiting, so it never
        // fires on a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacks(close);
            }
        });
        dialog.show();
        AdManager.Instance.reportAdActivity(ad.getId(), AdAction.View, event, mDestination.toString(), mPosition.toString());
        // The configured time is in seconds and becomes milliseconds as a long, so 5 gives 5000
        // ms. Zero or less posts no timer, and the ad stays until tapped or dismissed.
        int seconds = Config.Instance.getConfigIntVal(ConfigValue.NativeAdFullScreenDisplaySec);
        if (seconds > 0) {
            handler.postDelayed(close, seconds * 1000L);
        }
    }

    /**
     * Shows the first bottom ad of the screen, or empties the banner when there is none.
     */
    private void showBanner() {
        // The layout may lack this container; the ad is still chosen, but nothing is drawn.
        ViewGroup container = (ViewGroup) mActivity.findViewById(R.id.BottomBannerFragContainer);
        // Only a screen registered for the Bottom position gets a banner.
        Ad[] ads = (mDestination == null || mPosition != AdPosition.Bottom) ? null
                : AdManager.Instance.getAds(mDestination, AdPosition.Bottom);
        // Set before the container check, so onAdBannerClick follows the current ads even without
        // a container.
        mBannerAd = (ads == null || ads.length == 0) ? null : ads[0];
        if (container == null) {
            return;
        }
        // Clears the old banner on each redraw, so repeated broadcasts never stack banners.
        container.removeAllViews();
        if (mBannerAd == null) {
            container.setVisibility(View.GONE);
            return;
        }
        NetworkImageView banner = newAdView(mBannerAd);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdBannerClick();
            }
        });
        container.addView(banner);
        container.setVisibility(View.VISIBLE);
        // Each redraw, including one per ADS_UPDATED broadcast, reports a new View.
        AdManager.Instance.reportAdActivity(mBannerAd.getId(), AdAction.View, null, mDestination.toString(), AdPosition.Bottom.toString());
    }

    /**
     * Builds a full-width view whose height follows the image through adjustViewBounds. With no
     * image path, or a malformed URL (logged), the view stays empty.
     */
    private NetworkImageView newAdView(Ad ad) {
        NetworkImageView view = new NetworkImageView(mActivity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setAdjustViewBounds(true);
        view.setContentDescription(ad.getTitle());
        if (ad.getFeedImage() != null && !TextUtils.isEmpty(ad.getFeedImage().path)) {
            try {
                ImageManager.Instance.setNetworkViewImage(ImageManager.Instance.getDensitySpecUrl(ad.getFeedImage().path), view, 0, 0);
            } catch (MalformedURLException e) {
                Logger.logException(mLogTag, e);
            }
        }
        return view;
    }

    private void openAd(Ad ad, AdPosition position) {
        // An ad without a URL opens nothing and reports no click.
        if (ad == null || TextUtils.isEmpty(ad.getAdUrl())) {
            return;
        }
        // The destination can already be null here, when a full screen ad is tapped after
        // unregisterFromAds; it is then reported as null.
        AdManager.Instance.reportAdActivity(ad.getId(), AdAction.Click, null,
                mDestination == null ? null : mDestination.toString(), position == null ? null : position.toString());
        try {
            // ACTION_VIEW lets the system pick an app for the URL. When none exists, the error is
            // logged and the click stays reported.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getAdUrl())));
        } catch (ActivityNotFoundException e) {
            Logger.e(mLogTag, String.format("Ad - Unable to open %s.", ad.getAdUrl()));
        }
    }
}
