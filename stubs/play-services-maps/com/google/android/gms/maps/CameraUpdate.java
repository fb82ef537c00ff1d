// Stand-in for the Google Maps SDK (not served): takes the calls, draws nothing.
package com.google.android.gms.maps;

/** A camera change; the stand-in map keeps no camera. */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
