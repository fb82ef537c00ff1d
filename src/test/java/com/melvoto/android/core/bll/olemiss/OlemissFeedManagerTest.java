/*
 * Checks that OlemissFeedManager stores each sport's news rows separately when the selected sport
 * changes. A sport is chosen by writing its id and code into the Settings preferences,
 * invalidateRefresh starts a reload, and the test waits until the manager's status leaves Loading.
 * It then reads the resulting rows back through the ListProvider content URI. After switching from
 * football to baseball, both sports' rows must still be present.
 */
package com.melvoto.android.core.bll.olemiss;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.symenix.server.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OlemissFeedManagerTest {

    /**
     * Writes the selected sport's id and code, as strings, under the Settings preferences; the
     * test relies on the manager reading these keys on its next refresh.
     */
    private static void selectSport(int id, String code) {
        PreferencesManager.Instance.storeKeyValue(String.class, "Settings", "pref_selected_category_ids", String.valueOf(id));
        PreferencesManager.Instance.storeKeyValue(String.class, "Settings", "pref_selected_category_code", code);
    }

    /** The ids the sport's news list shows: its category id is the rows' sort number 1. */
    private static List<Integer> shownIds(int categoryId) {
        // Selects Sport-group rows whose feed_sort_number_1 equals the category id and whose feed
        // name is "news". With no wildcard in the pattern, LIKE acts as a plain match. Newest
        // start_date comes first, which fixes the order the assertions expect.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListProvider.getContentUri(),
                new String[] {"feed_item_id"}, "group_type = ? AND feed_sort_number_1 = ? AND feed_name LIKE ?",
                new String[] {String.valueOf(FeedManager.FeedGroupType.Sport.getValue()), String.valueOf(categoryId), "news"},
                "start_date DESC");
        List<Integer> ids = new ArrayList<Integer>();
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        // The cursor is closed only after all ids have been read into the list.
        c.close();
        return ids;
    }

    @Test
    public void eachSportKeepsItsOwnNewsRows() throws Exception {
        // Started and stopped by hand rather than through a rule; the finally block stops it even
        // when an assertion fails.
        BackendServer server = Backend.start();
        try {
            Backend.setting(202, "20");
            final OlemissFeedManager manager = OlemissFeedManager.getInstance();
            // The feed name must match the "news" filter used in shownIds.
            manager.setFeedName("news");

            selectSport(1, "football");
            manager.invalidateRefresh();
            Backend.await(() -> manager.getStatus() != LoadStatus.Loading);
            assertEquals(Arrays.asList(101, 104), shownIds(1));

            selectSport(3, "baseball");
            manager.invalidateRefresh();
            // Right after invalidateRefresh, and before the reload finishes, the page counter is
            // back at 0.
            assertEquals(0, manager.getCurrentPage());
            Backend.await(() -> manager.getStatus() != LoadStatus.Loading);
            assertEquals(Arrays.asList(103, 107), shownIds(3));
            // Football's rows from the first refresh survive the baseball refresh.
            assertEquals(Arrays.asList(101, 104), shownIds(1));
        } finally {
            server.stop();
        }
    }
}
