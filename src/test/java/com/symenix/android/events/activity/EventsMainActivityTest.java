package com.symenix.android.events.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.EventFeedListFragment;
import com.symenix.android.events.fragment.MyPlannerListFragment;
import com.symenix.android.events.fragment.cuisine.CuisineFragment;
import com.symenix.server.BackendServer;

import java.time.Duration;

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

    private static View tab(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tab(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
            View cuisine = tab(activity.findViewById(R.id.tabbar), titles[2]);
            while (!cuisine.isClickable()) {
                cuisine = (View) cuisine.getParent();
            }
            cuisine.performClick();
            assertTrue(shown(activity) instanceof CuisineFragment);
            assertEquals(titles[2], activity.getSupportActionBar().getTitle().toString());

            // Android pauses the screen, hands it the link and resumes it
            controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://myplanner"))).resume();
            assertTrue(shown(activity) instanceof MyPlannerListFragment);
        } finally {
            server.stop();
        }
    }
}
