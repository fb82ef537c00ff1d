/*
 * Shows a map with four fixed venue markers and a marker-type filter spinner. onCreate picks the
 * layout from the "data" extra, then requests the map asynchronously. onMapReady stores the map,
 * adds the markers through addMarker, centres the camera and installs the click listeners.
 * _markers links each marker title to cross-street text, which the info-window click looks up.
 * Analytics are recorded on resume and on marker clicks, but only when the AnalyticsSupported
 * config flag is set.
 */
package com.symenix.android.maps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.maps.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

public class MapActivity extends BaseActivity
        implements OnMapReadyCallback,
        AdapterView.OnItemSelectedListener {
    private Context _ctx;
    /**
     * Null until onMapReady runs; addMarker dereferences it, so markers can only be added after
     * the map is ready.
     */
    private GoogleMap _map;
    private int _zoom = 14;

    /**
     * Keyed by marker title, so two markers with the same title share one entry and the last put
     * wins.
     */
    private HashMap<String, String> _markers = new HashMap<String, String>();

    /* (non-Javadoc)
     * @see com.symenix.android.base.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this._ctx = this.getApplicationContext();

        boolean useNav = false;
        Intent intent = this.getIntent();
        // A missing extra, or any value other than "map_nav" in any letter case, gives the plain
        // layout without the navigation menu.
        if (intent != null && intent.hasExtra("data")) {
            String type = intent.getStringExtra("data");
            if (type != null && type.equalsIgnoreCase("map_nav")) {
                useNav = true;
            } else
                useNav = false;
        }
        if (useNav)
            this.setContentViewWithNavigationMenu(R.layout.activity_map);
        else
            this.setContentView(R.layout.activity_map);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Returns at once; onMapReady is called later, on the main thread, when the map is ready.
        mapFragment.getMapAsync(this);

        Spinner spinner = (Spinner) this.findViewById(R.id.event_filter_spinner);
        // The spinner entries come from the map_marker_type_filter string-array resource.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.map_marker_type_filter,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_MAP);
            AnalyticsManager.Instance.trackAnalyticsScreenView("Map", this);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        //draw the default venue markers
        this._map = googleMap;
        LatLng clarkson = new LatLng(40.7282678, -74.0100656);
        LatLng milk = new LatLng(40.7424264, -74.0071707);
        LatLng station = new LatLng(40.7512209, -73.9951550);
        LatLng hq = new LatLng(40.7418797, -74.0076331);
        MarkerOptions m;
        // Each call adds the marker, then stores its cross streets under the title from the
        // returned options, which is the title passed in.
        m = this.addMarker(clarkson, "Northgate Hall",
                "100 Example Street, Springfield", 0f);
        this._markers.put(m.getTitle(), "Between Elm and Oak Streets");
        m = this.addMarker(milk, "Riverside Studio",
                "200 Sample Avenue, Springfield", 0f);
        this._markers.put(m.getTitle(), "Between 1st and 2nd Avenues");
        m = this.addMarker(station, "Eastline Pavilion",
                "300 Demo Road, Springfield", 0f);
        this._markers.put(m.getTitle(), "Between 3rd and 4th Avenues");
        m = this.addMarker(hq, "HQ",
                "400 Placeholder Lane, Springfield", 0f);
        this._markers.put(m.getTitle(), "Between 5th Avenue and Maple Street");

        // LatLngBounds needs its south-west corner first, and the first point is lower in both
        // latitude and longitude than the third. The centre is their mean, about (40.73974,
        // -74.00261), shown at zoom 14.
        LatLngBounds mapBoundsBasedOnTwoVenues = new LatLngBounds(clarkson, station);
        this._map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapBoundsBasedOnTwoVenues.getCenter(), this._zoom));
        this._map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker m) {
                // Yields null if no entry exists for the clicked title.
                String crossStreets = _markers.get(m.getTitle());
                Log.d("MapActivity", "clicked on marker: " + m.getSnippet() + ", " + m.getTitle());
                // The boolean result is ignored here.
                launchVenueScreen(m, crossStreets);
            }
        });

        // The my-location layer needs location permission granted at runtime, or the Maps API
        // throws SecurityException. The button and toolbar are then hidden, so only the location
        // dot appears.
        this._map.setMyLocationEnabled(true);
        this._map.getUiSettings().setMyLocationButtonEnabled(false);
        this._map.getUiSettings().setMapToolbarEnabled(false);
    }

    private boolean launchVenueScreen(Marker m, String crossStreets) {
        return false;
    }


    /**
     * Needs _map already set. A map keeps a single marker-click listener, so each call replaces
     * the previous listener with an equivalent one, and the last one registered handles all
     * markers.
     */
    private MarkerOptions addMarker(LatLng latlng, final String title, final String address,
                                    final float rotation) {
        MarkerOptions m = new MarkerOptions().
                title(title).
                position(latlng).
                rotation(rotation).
                snippet(address);

        this._map.addMarker(m);
        this._map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker m) {
                // the listener is shared by all markers, so read the clicked marker's own values
                String markerTitle = m.getTitle();
                String markerAddress = m.getSnippet();
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    // With no title and no address, the event is recorded without properties;
                    // otherwise only the non-empty values are attached.
                    if (TextUtils.isEmpty(markerTitle) && TextUtils.isEmpty(markerAddress)) {
                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MAP_MARKER);
                    } else {
                        Map<AnalyticsEventProperty, String> props = new HashMap<AnalyticsEventProperty, String>();
                        if (!TextUtils.isEmpty(markerTitle))
                            props.put(AnalyticsEventProperty.itemName, markerTitle);
                        if (!TextUtils.isEmpty(markerAddress))
                            props.put(AnalyticsEventProperty.msg, markerAddress);
                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MAP_MARKER, props);
                    }
                }
                // Returning false keeps the default behaviour: the camera moves to the marker and
                // its info window opens, which the info-window click listener relies on.
                return false;
            }
        });
        // Returns the options rather than the Marker; the caller only reads the title from them.
        return m;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
} // class MapActivity
