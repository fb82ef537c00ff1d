// Stand-in for the Google Maps SDK (not served): takes the calls, draws nothing.
package com.google.android.gms.maps;

/** Receives the map once it is ready to be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
