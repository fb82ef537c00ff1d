/*
 * Checks that the map tab deep link opens a GoogleMapFragment in the main activity, and what the
 * tab shows with and without Play services. Both tests call openMapTab, which targets the backend,
 * builds the activity with a VIEW intent and idles the main looper for 500 ms. It then asserts
 * that the container holds the map fragment. tearDown closes the controller that openMapTab
 * stored, so each test must call openMapTab first. Without the shadow, the availability check
 * fails and a dialog is expected; with it, no dialog shows and the map view exists.
 */
package com.symenix.android.maps.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.melvoto.android.core.Backend;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.EventsMainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The map tab (ticketpop://tab_map) on a device without and with Google Play services. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapFragmentTest {

    /**
     * Play services present: the library checks Google's signature on the installed package, which
     * Robolectric's package manager can't hold, so its answer is given here.
     */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Every availability query is answered as available, whatever context is passed.
            return ConnectionResult.SUCCESS;
        }
    }

    @Rule
    public final Backend.Server mServer = new Backend.Server();
    private ActivityController<EventsMainActivity> mMain;

    @After
    public void tearDown() {
        // mMain is assigned only in openMapTab; a test that skips it leaves mMain null here.
        mMain.pause().stop().destroy();
    }

    private void openMapTab() {
        Backend.target("1", "1");
        mMain = Robolectric.buildActivity(EventsMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://tab_map"))).setup();
        // Advancing the looper 500 ms runs the posted and delayed work due by then, including the
        // fragment transaction, before the container is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(mMain.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainter) instanceof GoogleMapFragment);
    }

    @Test
    public void withoutPlayServicesTheMapTabSaysSo() {
        openMapTab();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * instrumentedPackages makes Robolectric instrument the gms common package, which it does not
     * do by default; only then can the shadow replace the library's static method.
     */
    @Test
    @Config(shadows = ShadowPlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void withPlayServicesTheMapTabShowsTheMap() {
        openMapTab();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(mMain.get().findViewById(com.symenix.android.maps.R.id.mapFragment));
    }
}
