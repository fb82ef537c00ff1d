/*
 * Shows one location, passed in the intent, on a satellite map with an image overlay. onCreate
 * reads the name, coordinates and id from extras and requests the map. onMapReady sets the camera,
 * draws a ground overlay and drops a pin at the given point. Tapping the pin's info window closes
 * the activity. drawOnMap and addMapMaker work only once onMapReady has set _map.
 */
package com.symenix.android.maps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.maps.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class MapActivityShowLocation extends BaseActivity implements OnMapReadyCallback, AdapterView.OnItemSelectedListener {
    private Context _ctx;
    private GoogleMap _map;
    private int _zoom = 14;
    String title;
    Double lat, longitude;
    private HashMap<String, String> _markers = new HashMap<String, String>();
    private int mObjectID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this._ctx = this.getApplicationContext();

        Intent intent = this.getIntent();
        if (intent != null) {
            // A missing lat or long defaults to 0.0, which puts the pin at (0, 0); a missing id
            // defaults to 0, and a missing name leaves the marker untitled.
            title = intent.getStringExtra("name");
            lat = intent.getDoubleExtra("lat", 0.0);
            longitude = intent.getDoubleExtra("long", 0.0);
            mObjectID = intent.getIntExtra("id", 0);
        }

        // Uses the same layout as MapActivity, with no navigation-menu variant.
        this.setContentView(R.layout.activity_map);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


    }


    @Override
    public void onResume() {
        super.onResume();
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_MAP);
        }
    }

    /**
     * Uses _map without a null check, so it must run after onMapReady has set it.
     */
    public void drawOnMap() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_small);
        LatLng soughWest = new LatLng(51.504276, -0.159620);
        LatLng northEast = new LatLng(51.509059, -0.156428);

        GroundOverlayOptions groundOption = new GroundOverlayOptions();

        LatLngBounds latLngBounds = new LatLngBounds(soughWest, northEast);

        LatLng midPoint = new LatLng(51.507701, -0.158390);
        // The image is centred on midPoint and stretched to 400 metres wide and 600 metres tall,
        // since GroundOverlayOptions takes both sizes in metres.
        groundOption.position(midPoint, 400, 600);
        groundOption.image(bitmap);
        _map.addGroundOverlay(groundOption);
    }

    public void addMapMaker(LatLng latlng, String name) {
        // Does nothing, silently, if the map is not ready yet.
        if (_map != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latlng);
            markerOptions.title(name);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_droppin));
            _map.addMarker(markerOptions);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up/home button closes the screen; all other items go to the base class.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this._map = googleMap;
        this._map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        LatLng UK = new LatLng(51.5072, -0.159130);

        // Animates to zoom 15 with the map rotated to a bearing of 70 degrees clockwise from
        // north, centred on the UK point.
        CameraPosition cp = new CameraPosition.Builder()
                .zoom(15)
                .bearing(70)  // Adjust the bearing per zoom image
                .target(UK)  // Camera target
                .build();
        this._map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));


        // As in MapActivity, location permission must already be granted, or the Maps API throws
        // SecurityException.
        this._map.setMyLocationEnabled(true);
        this._map.getUiSettings().setMyLocationButtonEnabled(false);
        this._map.getUiSettings().setMapToolbarEnabled(false);
        drawOnMap();

        // Auto-unboxes the Double fields read in onCreate.
        LatLng latLng = new LatLng(lat, longitude);
        addMapMaker(latLng, title);

        this._map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker m) {
                // Tapping the pin's info window closes the activity and returns to the caller.
                finish();

            }
        });

    }


    /**
     * Like MapActivity's addMarker, but it registers no click listener.
     */
    private MarkerOptions addMarker(LatLng latlng, final String title, final String address,
                                    final float rotation) {
        MarkerOptions m = new MarkerOptions().
                title(title).
                position(latlng).
                rotation(rotation).
                snippet(address);

        this._map.addMarker(m);

        return m;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

} // class MapActivityShowLocation
