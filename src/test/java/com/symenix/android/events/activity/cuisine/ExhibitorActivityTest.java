/*
 * Refreshes the exhibitors feed and opens ExhibitorActivity for one exhibitor id. It checks that
 * the map button opens the web page for the exhibitor's pin and that the calendar menu item passes
 * on the feed's start time.
 */
package com.symenix.android.events.activity.cuisine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.symenix.android.events.R;
import com.symenix.android.events.bll.ExhibitorFeedManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The exhibitor detail over the rows of the exhibitors feed, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorActivityTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Test
    public void anExhibitorWithAPinShowsItsMapAndAddsItsTimesToTheCalendar() throws Exception {
        final ExhibitorFeedManager exhibitors = ExhibitorFeedManager.getInstance();
        exhibitors.forceRefresh();
        // The activity looks the exhibitor up in the stored rows, so the load must end first.
        Backend.await(() -> exhibitors.getStatus() != LoadStatus.Loading);

        // as the schedule's exhibitor rows open it; 901 points at the stand-in's pin 402
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExhibitorActivity.class).putExtra("data", new int[] {901});
        ActivityController<ExhibitorActivity> controller = Robolectric.buildActivity(ExhibitorActivity.class, intent).setup();
        final ExhibitorActivity page = controller.get();
        // The button may not exist until the detail view is built, so it is null-checked before
        // its visibility is read.
        Backend.await(() -> page.findViewById(R.id.mapButton) != null && page.findViewById(R.id.mapButton).getVisibility() == View.VISIBLE);
        View map = page.findViewById(R.id.mapButton);
        assertEquals(View.VISIBLE, map.getVisibility());

        map.performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(mServer.baseUrl() + "/content/maps/402", web.getStringExtra("WEBLINK"));

        // the feed gives 901 a start at 14:00 UTC, and the calendar gets that time
        shadowOf(page).clickMenuItem(R.id.designer_calendar);
        long begin = shadowOf(page).getNextStartedActivity().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // Milliseconds divided by 60000 give minutes since the epoch, and modulo 1440 give the
        // minute of the UTC day; a 14:00 start gives 840 whatever the date.
        assertEquals(14 * 60, begin / 60000 % (24 * 60));
        controller.pause().stop().destroy();
    }
}
