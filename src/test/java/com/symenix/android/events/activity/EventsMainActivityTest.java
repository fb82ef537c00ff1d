package com.symenix.android.events.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melvoto.android.core.Backend;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.EventFeedListFragment;
import com.symenix.android.events.fragment.MyPlannerListFragment;
import com.symenix.android.events.fragment.cuisine.CuisineFragment;
import com.symenix.server.BackendServer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J4: the main tab host. */
@RunWith(RobolectricTestRunner.class)
public class EventsMainActivityTest {

    private static Fragment shown(EventsMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainter);
    }

    @Test
    public void tabsSwitchTheFragmentAndALinkOpensItsTab() throws Exception {
        BackendServer server = Backend.start();
        try {
            Backend.target("1", "1");
            ActivityController<EventsMainActivity> controller = Robolectric.buildActivity(EventsMainActivity.class).setup();
            EventsMainActivity activity = controller.get();
            assertTrue(shown(activity) instanceof EventFeedListFragment);

            String[] titles = activity.getResources().getStringArray(R.array.main_activity_title_for_tabs);
            ArrayList<View> found = new ArrayList<View>();
            activity.findViewById(R.id.tabbar).findViewsWithText(found, titles[2], View.FIND_VIEWS_WITH_TEXT);
            View cuisine = found.get(0);
            while (!cuisine.isClickable()) {
                cuisine = (View) cuisine.getParent();
            }
            cuisine.performClick();
            assertTrue(shown(activity) instanceof CuisineFragment);
            assertEquals(titles[2], activity.getSupportActionBar().getTitle().toString());

            // Android pauses the screen, hands it the link and resumes it
            controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://myplanner"))).resume();
            assertTrue(shown(activity) instanceof MyPlannerListFragment);
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
