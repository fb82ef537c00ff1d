// Stand-in for the Google Maps SDK (not served): takes the calls, draws nothing.
package com.google.android.gms.maps.model;

/** Names the image of a marker or overlay; the stand-in keeps and decodes nothing. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
