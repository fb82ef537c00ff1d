/*
 * Hosts TeamInfoRosterFragment alone in a bare FragmentActivity and taps a roster row. It then
 * builds the athlete detail activity from the started intent and taps a gallery image. The sport
 * to show reaches the fragment through two preferences under Settings, which are stored before the
 * fragment is added. Each step is checked by reading Robolectric's next started activity, not by
 * following real navigation.
 */
package com.melvoto.android.core.fragment.olemiss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.ScreenText;
import com.melvoto.android.core.SportsData;
import com.melvoto.android.core.activity.doverspeedway.FeedGalleryDoverActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.db.PreferencesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A sport's roster row opens the athlete's page, the profile with the gallery below it. */
@RunWith(RobolectricTestRunner.class)
public class TeamInfoRosterFragmentTest {

    /**
     * An empty FragmentActivity gives the fragment a host without the app's own screens, so only
     * the roster's behaviour is under test.
     */
    public static class HostActivity extends FragmentActivity {
    }

    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Test
    public void aRosterRowOpensTheAthleteAndAGalleryTapItsImages() throws Exception {
        SportsData.loadCategories();
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        // the sport's page stores the sport shown, here football
        PreferencesManager.Instance.storeKeyValue(String.class, "Settings", SportsDetailsFragment.PREF_SELECTED_CATEGORY_IDS, "1");
        PreferencesManager.Instance.storeKeyValue(String.class, "Settings", SportsDetailsFragment.PREF_SELECTED_CATEGORY_CODE, "football");
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // commitNow adds the fragment synchronously, so its list can be found on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeamInfoRosterFragment()).commitNow();
        ListView list = (ListView) host.get().findViewById(android.R.id.list);
        assertTrue(ScreenText.awaitShown(() -> list, "Cole Whitaker"));
        // Only attached rows are children, so the adapter position is the first visible position
        // plus the child index; for example, child 2 with first visible 0 is position 2.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenText.shows(list.getChildAt(i), "Cole Whitaker")) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }

        Intent detail = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(AtheleteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Building the detail screen from the started intent passes on whatever the row put in its
        // extras.
        ActivityController<AtheleteDetailActivity> page = Robolectric.buildActivity(AtheleteDetailActivity.class, detail).setup();
        View content = page.get().findViewById(android.R.id.content);
        assertTrue(ScreenText.awaitShown(() -> content, "Tupelo, Mississippi"));
        GridView gallery = (GridView) page.get().findViewById(R.id.gvPhotos);
        // Three photos are expected. Tapping child 1 at position 1 must open the gallery at index
        // 1, which EXTRA_POSITION carries.
        assertEquals(3, gallery.getAdapter().getCount());
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        Intent images = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(FeedGalleryDoverActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(1, images.getIntExtra(FeedGalleryDoverActivity.EXTRA_POSITION, -1));
        // Destroyed in reverse order of creation.
        page.pause().stop().destroy();
        host.pause().stop().destroy();
    }
}
