/*
 * Starts location updates once and reports whether the user opted into proximity services.
 * enableGeo checks a config flag and the location permission, then picks the network provider if
 * it is enabled, else GPS. It uses the configured interval or a 60-second default and registers a
 * listener on the main looper that only logs each fix. mListener is the shared state: non-null
 * means updates are registered, and it goes back to null when registration throws.
 */
package com.melvoto.android.core.bll;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.melvoto.android.core.db.PreferencesManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;

/**
 * Location tracking for the proximity services the user opted into (preference
 * permission/proximityServices). Updates come at the configured interval (key 206, ms) once geo
 * locations are supported (flag 1008) and the location permission is granted.
 */
public enum GeoManager {
    Instance;

    private static final String TAG = "GEO_MGR";
    private static final long DEFAULT_INTERVAL_MS = 60000;

    /**
     * Guarded by the synchronized enableGeo, so two concurrent calls cannot both register a
     * listener.
     */
    private LocationListener mListener;

    /**
     * Starts the location updates; a second call while they run does nothing.
     */
    public synchronized void enableGeo(Context context) {
        // A null context or a listener already in place ends the call before any config or
        // permission check.
        if (context == null || mListener != null) {
            return;
        }
        if (!Config.Instance.getConfigBoolVal(ConfigValue.GeoLocationsSupported)) {
            Logger.d(TAG, "Geo locations are not supported by this app.");
            return;
        }
        // Either fine or coarse permission is enough; the call stops only when both are denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.e(TAG, "Error: no location permission. Cannot enable geo.");
            return;
        }
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is taken whenever the network provider is disabled, without checking whether GPS
        // itself is enabled.
        String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // A zero or negative configured value falls back to 60000 ms; for example, 0 gives one
        // update a minute.
        long interval = Config.Instance.getConfigIntVal(ConfigValue.GeoUpdateDelayIntervalMS) > 0 ? Config.Instance.getConfigIntVal(ConfigValue.GeoUpdateDelayIntervalMS) : DEFAULT_INTERVAL_MS;
        mListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger.d(TAG, String.format("Location update: %f, %f", location.getLatitude(), location.getLongitude()));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // A minimum distance of 0 makes updates depend on time alone, and the main looper
            // delivers them on the UI thread.
            lm.requestLocationUpdates(provider, interval, 0, mListener, Looper.getMainLooper());
            Logger.d(TAG, String.format("Geo enabled on %s every %d ms", provider, interval));
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.logException(TAG, e);
            // Resetting the listener after a failed request lets a later enableGeo call try again.
            mListener = null;
        }
    }

    /**
     * @return whether the user opted into proximity services
     */
    public boolean doesUserWantProximityServices() {
        // False when no value has been stored.
        return PreferencesManager.Instance.retrieveValue(Boolean.class, "permission", "proximityServices", false);
    }
}
