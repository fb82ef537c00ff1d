package com.symenix.android.venueinfo.bll;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvoto.android.core.Backend;
import com.symenix.android.venueinfo.activity.VenueInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VenueManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Test
    public void theVenueScreenListsItsSections() throws Exception {
        ActivityController<VenueInfoActivity> controller = Robolectric.buildActivity(VenueInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://venueinfo"))).setup();
        final View screen = controller.get().getWindow().getDecorView();
        final ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText adds to the list and matches case-insensitive containment, so each
        // poll clears the list first; returning true ends the wait.
        Backend.await(() -> {
            found.clear();
            screen.findViewsWithText(found, "Clear bags only", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 30000);
        assertFalse(found.isEmpty());
        // Drives the activity through the rest of its lifecycle so it is torn down after the
        // check.
        controller.pause().stop().destroy();
    }
}
