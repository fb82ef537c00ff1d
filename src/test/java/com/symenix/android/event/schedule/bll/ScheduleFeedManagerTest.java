/*
 * Drives the schedule's feed manager for feed type 11 through a full refresh. It then reads the
 * stored rows back through the list content provider's URI, to check which events match a day, a
 * year and a category, and that storing one event twice keeps a single row. setUp must finish the
 * load and reach Idle before any query, because the tests read only what that refresh wrote.
 */
package com.symenix.android.event.schedule.bll;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.EventFeedBlock;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFeedManagerTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();
    private ScheduleFeedManager mManager;

    @Before
    public void setUp() throws Exception {
        // Key 54 sets the zone the stored day columns are computed in, so tomorrow is also taken
        // in UTC below.
        Backend.setting(54, "UTC");
        Backend.setting(213, "4");
        // type 11, as the event feed list's config has it
        mManager = ScheduleFeedManager.getInstance(11);
        mManager.forceRefresh();
        // Blocks until the refresh leaves Loading; the next line then fails on any ending other
        // than Idle.
        Backend.await(() -> mManager.getStatus() != LoadStatus.Loading);
        assertEquals(LoadStatus.Idle, mManager.getStatus());
    }

    /**
     * Returns the titles of the rows matching the selection, ordered by the first item date so the
     * lists compare in start order.
     */
    private static List<String> titles(String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListProvider.getContentUri(),
                new String[] {"title"}, selection, args, "feed_item_date_1_ms ASC");
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    @Test
    public void eventsAreFoundByTheirDay() {
        // every page of the events feed is stored; the date chips select year + day of year and year
        assertEquals(6, titles("group_type = ?", String.valueOf(FeedManager.FeedGroupType.Event.getValue())).size());
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        assertEquals(Arrays.asList("Family Fun Zone", "Wine & Dine"),
                titles("feed_sort_date_1_ms = ? AND feed_sort_date_2_ms = ? AND group_type = ?",
                        String.valueOf(tomorrow.getYear() + tomorrow.getDayOfYear()), String.valueOf(tomorrow.getYear()),
                        String.valueOf(FeedManager.FeedGroupType.Event.getValue())));
        // the category filter reads sort text 1
        assertEquals(Arrays.asList("Chef Showcase", "Wine & Dine"), titles("feed_sort_text_1 LIKE ?", "%Food%"));
    }

    @Test
    public void anEventOpenedFromAListIsStoredOnce() {
        EventFeedBlock event = new Gson().fromJson("{\"id\": 777, \"title\": \"Late Show\", \"eventStartTime\": \"2030-05-01T20:00:00Z\"}", EventFeedBlock.class);
        // The first add returns 0 and a repeat of the same id returns 1; the update then replaces
        // the title, and a single row remains.
        assertEquals(0, mManager.addEventToDB(event));
        assertEquals(1, mManager.addEventToDB(event));
        event.title = "Late Show (moved)";
        assertEquals(1, mManager.addOrUpdateEventToDB(event));
        assertEquals(Arrays.asList("Late Show (moved)"), titles("feed_item_id = ?", "777"));
    }
}
