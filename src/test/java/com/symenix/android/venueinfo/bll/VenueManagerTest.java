package com.symenix.android.venueinfo.bll;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.symenix.android.venueinfo.sal.VenueBlockData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VenueManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Test
    public void venueSectionsLoadUnderTheirFeedAndGroup() throws Exception {
        final VenueManager manager = VenueManager.getInstance("section", FeedManager.FeedGroupType.Section);
        assertSame(manager, VenueManager.getInstance("section", FeedManager.FeedGroupType.Section));
        manager.initialize();
        manager.invalidateRefresh();
        Backend.await(() -> manager.getStatus() != LoadStatus.Loading);
        assertEquals(LoadStatus.Idle, manager.getStatus());

        // the section screen reads its header block by title and feed name
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListProvider.getContentUri(),
                new String[] {"title", "json"}, "group_type = ? AND feed_name = ?",
                new String[] {String.valueOf(FeedManager.FeedGroupType.Section.getValue()), "section"}, "title");
        List<String> titles = new ArrayList<String>();
        VenueBlockData bags = null;
        while (c.moveToNext()) {
            titles.add(c.getString(0));
            if (c.getString(0).equals("Bag Policy")) bags = new Gson().fromJson(c.getString(1), VenueBlockData.class);
        }
        c.close();
        assertEquals(Arrays.asList("Accessibility", "Bag Policy", "Parking"), titles);
        assertEquals("Clear bags only", bags.getSubtitle());
    }
}
