// Stand-in for the Google Maps SDK (not served): keeps map state in memory, draws nothing.
package com.google.android.gms.maps.model;

/** An image laid on the map, placed by its centre and its size in metres; setters chain. */
public final class GroundOverlayOptions {

    private LatLng mLocation;
    private float mWidth;
    private float mHeight;
    private BitmapDescriptor mImage;

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        mLocation = location;
        mWidth = width;
        mHeight = height;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        mImage = image;
        return this;
    }
}
