// Stand-in for the Google Maps SDK (not served): keeps map state in memory, draws nothing.
package com.google.android.gms.maps;

/** Receives the map once it is ready to be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
