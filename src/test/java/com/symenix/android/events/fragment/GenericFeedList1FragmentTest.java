/*
 * Robolectric tests of an events feed list fragment and of a live video screen. The first test
 * hosts the fragment in an empty FragmentActivity and waits up to 30 seconds for the backend
 * rule's data to fill its list with six rows. It then clicks the first row and checks that the
 * started event page receives an id array, plus an index into it, that picks event 502. The second
 * test clicks the video screen's play button and checks that the next started intent carries the
 * mp4 MIME type.
 */
package com.symenix.android.events.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.melvoto.android.core.Backend;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.LiveVideoActivity;
import com.symenix.android.events.activity.cuisine.EventActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The generic feed list and the legacy screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GenericFeedList1FragmentTest {

    /**
     * An empty host gives the fragment a real activity lifecycle, with android.R.id.content as its
     * container.
     */
    public static class HostActivity extends FragmentActivity {
    }

    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Test
    public void anEventRowOpensItsPage() throws Exception {
        Backend.target("1", "1");
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its list view already exists for the
        // lookup that follows.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GenericFeedList1Fragment()).commitNow();
        final ListView list = (ListView) host.get().findViewById(android.R.id.list);
        Backend.await(() -> list.getCount() == 6, 30000);

        // rows in title order: the first is Chef Showcase (502)
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), detail.getComponent().getClassName());
        // The event page's event is found by indexing the "data" id array with the "data2" extra;
        // when that extra is missing, the -1 default makes the lookup throw
        // ArrayIndexOutOfBoundsException.
        assertEquals(502, detail.getIntArrayExtra("data")[detail.getIntExtra("data2", -1)]);
        host.pause().stop().destroy();
    }

    @Test
    public void theLiveVideoGoesToAPlayer() {
        LiveVideoActivity video = Robolectric.buildActivity(LiveVideoActivity.class).setup().get();
        video.findViewById(R.id.PlayViewButton).performClick();
        assertEquals("video/mp4", shadowOf(video).getNextStartedActivity().getType());
    }
}
