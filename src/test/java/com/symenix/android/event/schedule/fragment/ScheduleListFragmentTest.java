/*
 * Opens the fashion schedule link in EventsMainActivity as a signed-in guest and waits for the
 * four date chips. It picks tomorrow's chip and checks its rows, then taps the first row's star
 * and confirms that UserManager records the show.
 */
package com.symenix.android.event.schedule.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.ScreenText;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.UserManager;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.EventsMainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The show schedule (ticketpop://schedulelistfashion) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListFragmentTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();
    private ActivityController<EventsMainActivity> mHost;
    @Rule
    public final Backend.Utc mUtc = new Backend.Utc();

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
        // the date labels take their days in the device zone, the stored rows in the zone of key 54
        Backend.setting(54, "UTC");
        // Backend.call hands the login its callback and returns the code it reports, which must be
        // 0 before the screen opens.
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
    }

    @After
    public void tearDown() {
        // Closing the activity after each test keeps its list from living on into the next test.
        mHost.pause().stop().destroy();
    }

    @Test
    public void listsTheShowsOfTheChosenDateAndTheStarAddsToMyShows() throws Exception {
        mHost = Robolectric.buildActivity(EventsMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://schedulelistfashion"))).setup();
        final ListView list = (ListView) mHost.get().findViewById(R.id.scheduleList);
        final LinearLayout chips = (LinearLayout) mHost.get().findViewById(R.id.scheduleSortingList);
        // Waits up to 30 s for the chips; 4 is one chip for each day that has events in the feed.
        Backend.await(() -> chips.getChildCount() == 4, 30000);
        assertEquals(4, chips.getChildCount());

        // the third label is tomorrow: its shows in start time order
        chips.getChildAt(2).performClick();
        final List<String> tomorrow = Arrays.asList("Family Fun Zone", "Wine & Dine");
        // The rows are reread on each poll because the click reloads the list asynchronously.
        Backend.await(() -> ScreenText.rowTexts(list, R.id.title1).equals(tomorrow), 30000);
        assertEquals(tomorrow, ScreenText.rowTexts(list, R.id.title1));
        assertEquals(View.VISIBLE, list.getVisibility());

        // getView with a null convertView inflates a fresh row for position 0, so the star checked
        // here is that new view rather than one on screen.
        View star = list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
        assertFalse(star.isSelected());
        star.performClick();
        assertTrue(star.isSelected());
        // The click both selects the star and stores the show; 503 is the id the first row is
        // expected to carry.
        assertTrue(UserManager.Instance.isAddedToMyShows(503));
    }
}
