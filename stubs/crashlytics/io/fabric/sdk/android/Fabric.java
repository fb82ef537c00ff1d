// Stand-in for Crashlytics/Fabric crash reporting (not served): sends nothing, logs through android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/** Starts the given kits; here it only logs that crash reports stay on the device. */
public final class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Crashlytics... kits) {
        Log.i(TAG, "Started with " + kits.length + " kit(s); crash reports are not sent anywhere");
    }
}
