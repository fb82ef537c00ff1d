/*
 * Opens the event list through a view link into EventsMainActivity and waits for a known event
 * title to appear in the window. It does this once for the plain link and once with a category id
 * the list does not match, which must still show the same event.
 */
package com.symenix.android.event.schedule.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.ScreenText;
import com.symenix.android.events.activity.EventsMainActivity;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The event list (ticketpop://eventlist_recycle) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventListRecycleFragmentTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Test
    public void theEventsRowsShowOnScreen() throws Exception {
        Backend.target("1", "1");
        ActivityController<EventsMainActivity> host = Robolectric.buildActivity(EventsMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://eventlist_recycle"))).setup();
        View screen = host.get().getWindow().getDecorView();
        // awaitShown takes a supplier so it can reread the decor view on each poll; the assertion
        // fails if the title never shows.
        assertTrue(ScreenText.awaitShown(() -> screen, "Opening Night Concert"));
        ArrayList<View> found = new ArrayList<View>();
        screen.findViewsWithText(found, "Opening Night Concert", View.FIND_VIEWS_WITH_TEXT);
        // the row lies in the window, not a screen's width to its right
        assertTrue(found.get(0).getGlobalVisibleRect(new Rect()));
        // Pausing, stopping and destroying the activity ends it, so its list does not keep running
        // into later tests.
        host.pause().stop().destroy();
    }

    @Test
    public void aLinkWithAnUnknownCategoryShowsAllEvents() throws Exception {
        Backend.target("1", "1");
        ActivityController<EventsMainActivity> host = Robolectric.buildActivity(EventsMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://eventlist_recycle?category_id=99"))).setup();
        View screen = host.get().getWindow().getDecorView();
        assertTrue(ScreenText.awaitShown(() -> screen, "Opening Night Concert"));
        host.pause().stop().destroy();
    }
}
