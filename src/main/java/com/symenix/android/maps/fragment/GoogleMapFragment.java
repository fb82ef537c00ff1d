/*
 * Shows a Google map in a child SupportMapFragment and keeps the GoogleMap once onMapReady
 * delivers it. Callers store a position and zoom with setMapLocation and setZoom; updateMap
 * applies them, and drawOnMap lays a drawable image over a fixed area. onMapReady calls both, and
 * onResume calls them again when Play Services is available. Both do nothing until _map is set, so
 * settings made earlier take effect once the map arrives. addMapMaker places a marker only while a
 * map exists.
 */
package com.symenix.android.maps.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.util.Logger;
import com.symenix.android.maps.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapFragment extends Fragment implements OnMapReadyCallback {
    private GoogleMap _map;
    private LatLng _latLng;
    /**
     * Zero means updateMap leaves the map's zoom unchanged.
     */
    private int _zoom = 0;
    private final String mLogTag;
    private SupportMapFragment map;

    public GoogleMapFragment() {
        mLogTag = "GOOGLE_MAP";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsManager.Instance.trackAnalyticsScreenView("Map", getActivity());
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);
        try {
            FragmentManager fm = getChildFragmentManager();
            // The map fragment comes from the layout through the child fragment manager; if it is
            // absent the call below throws into the catch, and the view is returned without a map.
            map = ((SupportMapFragment) fm.findFragmentById(R.id.mapFragment));

            map.getMapAsync(this);

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(51.504276, -0.159620), (float) 14.0);

            drawOnMap();

        } catch (Exception e) {
            Logger.logException(mLogTag, e);
            Logger.e(mLogTag, "Exception instantiating google map.");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        int retCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());

        // On failure no map refresh happens; Play Services shows its own error dialog with request
        // code 0.
        if (retCode == ConnectionResult.SUCCESS) {
            updateMap();
            drawOnMap();
        } else {
            Logger.d(mLogTag, String.format("Google player services not available. Return code:%d", retCode));

            GooglePlayServicesUtil.getErrorDialog(retCode, getActivity(), 0).show();
        }
    }

    public void drawOnMap() {
        // The map is delivered asynchronously and may not be ready yet.
        if (_map == null) {
            return;
        }

        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_smaller);

        LatLng soughWest = new LatLng(51.504276, -0.159620);
        LatLng northEast = new LatLng(51.509059, -0.156428);


        LatLng upper = new LatLng(51.508059, -0.156428);
        LatLngBounds bounds = new LatLngBounds(soughWest, northEast);
        GroundOverlayOptions groundOption = new GroundOverlayOptions();

        // With the default centre anchor the image is centred on upper, 600 m wide by 500 m tall;
        // each call that gets this far adds another overlay.
        groundOption.position(upper, 600f, 500f);
        groundOption.image(bitmap);

        _map.addGroundOverlay(groundOption);

    }

    public void setMapLocation(LatLng latLng) {
        _latLng = latLng;
    }

    public void setZoom(int zoom) {
        _zoom = zoom;
    }

    public void updateMap() {

        try {
            // Both a map and a position are needed; without a position neither centring nor zoom
            // is applied.
            if (_map != null && _latLng != null) {
                _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                CameraUpdate center =
                        CameraUpdateFactory.newLatLng(_latLng);

                // The move is instant and the zoom animates afterwards, e.g. setZoom(15) gives
                // zoomTo(15f) around the new centre.
                _map.moveCamera(center);

                if (_zoom != 0) {
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(_zoom);
                    _map.animateCamera(zoom);
                }
            }
        } catch (Exception e) {
            Logger.e(mLogTag, "Exception loading google map.");
        }

    }

    public void addMapMaker(LatLng latLng) {
        // Markers requested before the map arrives are dropped, not queued.
        if (_map != null) {
            MarkerOptions mo = new MarkerOptions();
            mo.position(latLng);
            _map.addMarker(mo);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The overlay and camera are applied as soon as the map is delivered.
        _map = googleMap;
        updateMap();
        drawOnMap();

    }
}
