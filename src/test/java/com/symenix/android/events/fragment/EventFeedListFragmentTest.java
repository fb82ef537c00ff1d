/*
 * Hosts EventFeedListFragment alone in a bare FragmentActivity as a signed-in guest and drives it
 * through its date chips, row taps, category spinner and search. Each test builds the host through
 * showSchedule, waits for chips to appear, and reads rows with awaitTitles, which polls until the
 * list is visible and shows exactly the expected titles. Two tests insert an extra row through the
 * type 11 schedule manager after the first load and check that it joins tomorrow's chip.
 */
package com.symenix.android.events.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.ScreenText;
import com.google.gson.Gson;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.cuisine.ExhibitorActivity;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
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

/** The event schedule tab (fragment id 18) in a plain activity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventFeedListFragmentTest {

    /**
     * A bare activity, so the fragment is tested apart from the main tab host.
     */
    public static class HostActivity extends FragmentActivity {
    }

    @Rule
    public final Backend.Server mServer = new Backend.Server();
    /**
     * Set by showSchedule; tearDown relies on every test calling it.
     */
    private ActivityController<HostActivity> mHost;
    @Rule
    public final Backend.Utc mUtc = new Backend.Utc();

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
        // the chips take their days in the device zone, the stored rows in the zone of key 54
        Backend.setting(54, "UTC");
        // the app signs a guest in at startup (LoginOnDemand)
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
    }

    @After
    public void tearDown() {
        // a resumed list keeps taking the feed broadcasts of later tests
        mHost.pause().stop().destroy();
    }

    /** Waits (up to 30 s: the list stays hidden while the feed loads) until the list shows the given titles. */
    private static List<String> awaitTitles(final ListView list, final List<String> expected) throws Exception {
        // Visibility is part of the condition because the rows can already match while the list is
        // still hidden during a load.
        Backend.await(() -> list.getVisibility() == View.VISIBLE && ScreenText.rowTexts(list, R.id.title1).equals(expected), 30000);
        return ScreenText.rowTexts(list, R.id.title1);
    }

    private HostActivity showSchedule() {
        return showSchedule(new EventFeedListFragment());
    }

    private HostActivity showSchedule(EventFeedListFragment fragment) {
        // commitNow adds the fragment synchronously, so its views can be looked up as soon as this
        // returns.
        mHost = Robolectric.buildActivity(HostActivity.class).setup();
        mHost.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return mHost.get();
    }

    @Test
    public void showsTheEventsOfEachDay() throws Exception {
        HostActivity activity = showSchedule();
        final ListView list = (ListView) activity.findViewById(R.id.scheduleList);
        final LinearLayout chips = (LinearLayout) activity.findViewById(R.id.scheduleSortingList);
        // Chips are built only after the feed loads; 30 s bounds the wait.
        Backend.await(() -> chips.getChildCount() > 0, 30000);

        // one date chip per day of the stand-in's events (yesterday to two days on); each shows
        // that day's events in start time order
        List<List<String>> days = Arrays.asList(Arrays.asList("Welcome Reception"),
                Arrays.asList("Opening Night Concert", "Chef Showcase"), Arrays.asList("Family Fun Zone", "Wine & Dine"),
                Arrays.asList("Headliner: The Rivertones"));
        // Exactly one chip per day, in day order, matching the four expected lists.
        assertEquals(days.size(), chips.getChildCount());
        for (int i = 0; i < days.size(); i++) {
            chips.getChildAt(i).performClick();
            // awaitTitles returns the list it last saw, so after a timeout this equality still
            // fails and reports the real titles.
            assertEquals(days.get(i), awaitTitles(list, days.get(i)));
            assertEquals(View.VISIBLE, list.getVisibility());
        }
    }

    @Test
    public void anEventOpensItsDetailPage() throws Exception {
        HostActivity activity = showSchedule();
        final ListView list = (ListView) activity.findViewById(R.id.scheduleList);
        final LinearLayout chips = (LinearLayout) activity.findViewById(R.id.scheduleSortingList);
        // More than one chip must exist for index 1, the second day, to be clicked.
        Backend.await(() -> chips.getChildCount() > 1, 30000);
        chips.getChildAt(1).performClick();
        awaitTitles(list, Arrays.asList("Opening Night Concert", "Chef Showcase"));

        // Row 0 is the first title shown, Opening Night Concert.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail's class is taken from the started intent, so the test follows whichever
        // activity the row opens.
        Activity page = Robolectric.buildActivity(Class.forName(detail.getComponent().getClassName()).asSubclass(Activity.class), detail)
                .setup().get();
        final ArrayList<View> found = new ArrayList<View>();
        Backend.await(() -> {
            found.clear();
            page.getWindow().getDecorView().findViewsWithText(found, "Opening Night Concert", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 30000);
        assertFalse(found.isEmpty());

        // The event's map pin (from the feed's data) gives the Map button its page
        final View map = page.findViewById(R.id.mapButton);
        // The button turns visible only once the event's data is loaded, so it is awaited rather
        // than read at once.
        Backend.await(() -> map.getVisibility() == View.VISIBLE, 30000);
        assertEquals(View.VISIBLE, map.getVisibility());
        map.performClick();
        assertEquals(mServer.baseUrl() + "/content/maps/402", shadowOf(page).getNextStartedActivity().getStringExtra("WEBLINK"));
    }

    @Test
    public void anExhibitorRowOfTheFeedOpensItsPage() throws Exception {
        HostActivity activity = showSchedule();
        final ListView list = (ListView) activity.findViewById(R.id.scheduleList);
        final LinearLayout chips = (LinearLayout) activity.findViewById(R.id.scheduleSortingList);
        // Tomorrow is chip index 2, so three chips must exist.
        Backend.await(() -> chips.getChildCount() > 2, 30000);

        // an exhibitor the events feed holds on tomorrow's date
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        EventFeedBlock exhibitor = new Gson().fromJson("{\"id\": 901, \"modelDefinitionID\": 14, \"title\": \"Delta Outfitters\", "
                + "\"eventStartTime\": \"" + tomorrow + "T12:00:00Z\"}", EventFeedBlock.class);
        // 0 is the return for a new id, as in the manager's own test, so the row is freshly
        // stored.
        assertEquals(0, ScheduleFeedManager.getInstance(11).addEventToDB(exhibitor));
        chips.getChildAt(2).performClick();
        List<String> day = Arrays.asList("Delta Outfitters", "Family Fun Zone", "Wine & Dine");
        // Starting at 12:00, the exhibitor sorts ahead of the day's other events.
        assertEquals(day, awaitTitles(list, day));

        shadowOf(list).performItemClick(0);
        // Tapping the exhibitor row must start ExhibitorActivity.
        assertEquals(ExhibitorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEventStartingOffTheMinuteJoinsItsDaysChip() throws Exception {
        HostActivity activity = showSchedule();
        // The first load must have produced tomorrow's chip before the event is added.
        Backend.await(() -> ((LinearLayout) activity.findViewById(R.id.scheduleSortingList)).getChildCount() > 2, 30000);

        // an event on tomorrow's date that starts 30 s past the minute; the tab is opened again
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        // 12:00:30 is off the whole minute; the check is that it still falls under tomorrow's chip
        // rather than adding a fifth.
        EventFeedBlock event = new Gson().fromJson("{\"id\": 599, \"modelDefinitionID\": 10, \"title\": \"Craft Fair\", "
                + "\"eventStartTime\": \"" + tomorrow + "T12:00:30Z\"}", EventFeedBlock.class);
        assertEquals(0, ScheduleFeedManager.getInstance(11).addEventToDB(event));
        // Replacing the fragment rebuilds the chips from the rows now stored.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new EventFeedListFragment()).commitNow();
        // The views are looked up again because the new fragment has its own.
        final ListView list = (ListView) activity.findViewById(R.id.scheduleList);
        final LinearLayout chips = (LinearLayout) activity.findViewById(R.id.scheduleSortingList);
        Backend.await(() -> chips.getChildCount() > 2, 30000);

        // still one chip a day, the event under tomorrow's
        assertEquals(4, chips.getChildCount());
        chips.getChildAt(2).performClick();
        List<String> day = Arrays.asList("Craft Fair", "Family Fun Zone", "Wine & Dine");
        assertEquals(day, awaitTitles(list, day));
    }

    @Test
    public void aCategoryAndASearchNarrowTheList() throws Exception {
        // display by is on (the config's default), with a user's stored choices read back
        EventFeedListFragment fragment = new EventFeedListFragment();
        // The fragment is kept so its options menu can be created below.
        HostActivity activity = showSchedule(fragment);
        final ListView list = (ListView) activity.findViewById(R.id.scheduleList);
        final LinearLayout chips = (LinearLayout) activity.findViewById(R.id.scheduleSortingList);
        Backend.await(() -> chips.getChildCount() > 0, 30000);

        Spinner displayBy = (Spinner) activity.findViewById(R.id.event_filter_spinner);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.displayByLayout).getVisibility());
        // Spinner position 2 is the category expected to hold only the two food events.
        displayBy.setSelection(2);
        assertEquals(Arrays.asList("Chef Showcase", "Wine & Dine"), awaitTitles(list, Arrays.asList("Chef Showcase", "Wine & Dine")));

        // A detached MenuBuilder lets the fragment inflate its menu without an action bar, which
        // gives direct access to the search view.
        MenuBuilder menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, new SupportMenuInflater(activity));
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("wine", false);
        // The search narrows within the chosen category, so only the one matching title remains.
        assertEquals(Arrays.asList("Wine & Dine"), awaitTitles(list, Arrays.asList("Wine & Dine")));
    }
}
