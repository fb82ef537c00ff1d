// Stand-in for Crashlytics/Fabric crash reporting (not served): sends nothing, logs through android.util.Log.
package com.crashlytics.android;

/** The crash reporting kit handed to Fabric.with; it records nothing remote. */
public class Crashlytics {
}
