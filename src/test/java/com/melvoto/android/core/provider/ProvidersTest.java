/*
 * Checks the two content providers through the application's ContentResolver, with no screen
 * involved. feedRow builds one feed-table row from a feed name, item id, title, group type and
 * modified date. The first test fills ListProvider, reads its count and lastmodified sub-paths for
 * one group type, then clears that group and expects only the other group's row to remain. The
 * second test writes to the SelectedSports table of TeamAppProvider and shows that the NewsFeed
 * loader reads the feed table of ListProvider.
 */
package com.melvoto.android.core.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private static ContentValues feedRow(String feed, int id, String title, int groupType, String modified) {
        ContentValues cv = new ContentValues();
        cv.put("feed_name", feed);
        cv.put("feed_item_id", id);
        cv.put("title", title);
        cv.put("group_type", groupType);
        cv.put("modified_date", modified);
        return cv;
    }

    @Test
    public void listProviderStoresCountsAndClearsFeedRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        int event = FeedManager.FeedGroupType.Event.getValue();
        // bulkInsert returns the number of rows written, here the two Event rows.
        assertEquals(2, resolver.bulkInsert(ListProvider.getContentUri(), new ContentValues[] {
                feedRow("events", 1, "Opening", event, "2026-05-01T10:00:00Z"),
                feedRow("events", 2, "Final", event, "2026-05-03T10:00:00Z")}));
        assertNotNull(resolver.insert(ListProvider.getContentUri(), feedRow("chefs", 3, "Chef", FeedManager.FeedGroupType.Chef.getValue(), "2026-04-01T10:00:00Z")));

        // The group type's int value, not its name, is appended after count/ or lastmodified/. The
        // count is 2 because the Chef row has another type.
        Cursor c = resolver.query(Uri.withAppendedPath(ListProvider.getContentUri(), "count/" + event), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c = resolver.query(Uri.withAppendedPath(ListProvider.getContentUri(), "lastmodified/" + event), null, null, null, null);
        assertTrue(c.moveToFirst());
        // The later of the two Event dates comes back, not the one inserted first.
        assertEquals("2026-05-03T10:00:00Z", c.getString(0));

        // Clearing by group type removes only the Event rows. Sorting by title keeps the read
        // order fixed.
        ListProvider.clearFeedTable(RuntimeEnvironment.getApplication(), FeedManager.FeedGroupType.Event);
        c = resolver.query(ListProvider.getContentUri(), new String[] {"title"}, null, null, "title");
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("Chef", c.getString(0));
    }

    @Test
    public void teamAppProviderKeepsEachLoaderInItsTable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri sports = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentValues cv = new ContentValues();
        cv.put("category_id", 7);
        cv.put("name", "Basketball");
        cv.put("code", "MBB");
        cv.put("is_selected", 1);
        assertNotNull(resolver.insert(sports, cv));
        // The same ContentValues is reused: each put overwrites its key, so the second insert is a
        // separate row for another sport.
        cv.put("category_id", 8);
        cv.put("name", "Soccer");
        cv.put("code", "WSO");
        cv.put("is_selected", 0);
        assertNotNull(resolver.insert(sports, cv));

        Cursor c = resolver.query(sports, new String[] {"name"}, "is_selected=?", new String[] {"1"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Basketball", c.getString(0));

        ContentValues update = new ContentValues();
        update.put("is_selected", 1);
        // Once WSO is selected both rows match, so the delete empties the table and returns 2; the
        // later sports query then counts 0.
        assertEquals(1, resolver.update(sports, update, "code=?", new String[] {"WSO"}));
        assertEquals(2, resolver.delete(sports, "is_selected=?", new String[] {"1"}));

        // feed loaders share the feed table of ListProvider; the sports table is apart from it
        resolver.insert(ListProvider.getContentUri(), feedRow("home", 9, "News", FeedManager.FeedGroupType.Home.getValue(), "x"));
        // The row inserted through ListProvider shows up under the NewsFeed loader's uri, so both
        // read the same table.
        c = resolver.query(TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.NewsFeed), new String[] {"title"}, null, null, null);
        assertEquals(1, c.getCount());
        assertEquals(0, resolver.query(sports, null, null, null, null).getCount());
    }
}
