/*
 * Reacts to a broadcast whose data URI names this app's own package. When the user has not given
 * the matching consent, it clears the RunOnce records for the push-notification prompt and the
 * coarse-location prompt so that each can be shown again. Any exception along the way is printed
 * and swallowed, so nothing propagates out of the receiver.
 */
package com.melvoto.android.core.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.RunOnce;

public class AppUpdateReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = AppUpdateReceiver.class.getName();

    public AppUpdateReceiver() {
    }

    /**
     * This method would be called after upgrade
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only handle the intent when it refers to this app's own package
            if (intent == null || intent.getData() == null || context == null
                    || !(intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) ) {
                // A null intent, context or data URI, or another app's package, ends handling
                // before any prompt state is touched.
                return;
            }

            Logger.d(LOG_TAG, "onReceive() : App updated");

            // check to see if we have the 'allow access' prompt setup
            if (Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported) &&
                    !CoreApplication.getInstance().getPushNotificationHelper().getUserPushPreference()) {
                // Only reset when push is supported and the stored push preference is off, so a
                // user who already opted in is not asked again.
                RunOnce.NotificationsPrompt.resetHasRun();
            }

            //Reset geolocation prompt
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // With coarse location not granted, clearing the flag lets the location prompt run
                // once more.
                RunOnce.GeoLocationsPrompt.resetHasRun();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
