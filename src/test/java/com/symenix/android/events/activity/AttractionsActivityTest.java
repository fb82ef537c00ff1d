/*
 * Loads the schedule's feed so its rows are stored, then opens AttractionsActivity from a detail
 * link. It checks that the pager lands on the linked attraction and then moves to the next one.
 * shownTitle finds the displayed page by its visible hint among the fragment manager's Attractions
 * fragments.
 */
package com.symenix.android.events.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.Attractions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The attractions slider over the rows the schedule's feed manager stores, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AttractionsActivityTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Test
    public void aLinkOpensTheNamedAttractionThenTheNext() throws Exception {
        // as the Schedule tab loads it; type 11, as the event feed list's config has it
        final ScheduleFeedManager schedule = ScheduleFeedManager.getInstance(11);
        schedule.forceRefresh();
        // The activity builds its pages from those stored rows, so the refresh must leave Loading
        // before the activity starts.
        Backend.await(() -> schedule.getStatus() != LoadStatus.Loading);

        // The intent carries both the link and an explicit class, so it reaches the activity
        // without the link being resolved.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://detail/1002"), RuntimeEnvironment.getApplication(), AttractionsActivity.class);
        ActivityController<AttractionsActivity> controller = Robolectric.buildActivity(AttractionsActivity.class, intent).setup();
        final AttractionsActivity page = controller.get();
        final ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        Backend.await(() -> pager.getAdapter().getCount() == 3);
        // Three pages with the linked one at index 1 means one attraction comes before it in the
        // stored order.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Delta Petting Farm", shownTitle(page));

        // false skips the scroll animation; the title is then awaited because the new page's view
        // appears later.
        pager.setCurrentItem(2, false);
        Backend.await(() -> "Lantern Art Walk".equals(shownTitle(page)));
        assertEquals("Lantern Art Walk", shownTitle(page));
        controller.pause().stop().destroy();
    }

    /** The title on the pager's page shown: the page the adapter marks visible. */
    private static String shownTitle(AttractionsActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof Attractions && f.getUserVisibleHint() && f.getView() != null) {
                return ((TextView) f.getView().findViewById(R.id.title)).getText().toString();
            }
        }
        // Returns null while no visible page has a view yet, which keeps the await polling.
        return null;
    }
}
