package com.symenix.android.venueinfo.bll;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.symenix.android.venueinfo.activity.VenueInfoActivity;
import com.symenix.android.venueinfo.sal.VenueBlockData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void theVenueScreenListsItsSections() throws Exception {
        ActivityController<VenueInfoActivity> controller = Robolectric.buildActivity(VenueInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://venueinfo"))).setup();
        final View screen = controller.get().getWindow().getDecorView();
        final ArrayList<View> found = new ArrayList<View>();
        Backend.await(() -> {
            found.clear();
            screen.findViewsWithText(found, "Clear bags only", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 30000);
        assertFalse(found.isEmpty());
        controller.pause().stop().destroy();
    }
}
