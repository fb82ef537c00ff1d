// Stand-in for the Google Maps SDK (not served): takes the calls, draws nothing.
package com.google.android.gms.maps.model;

/** An image laid on the map by its centre and its size in metres; setters chain, keeping nothing. */
public final class GroundOverlayOptions {

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }
}
