/*
 * Opens the sport pager from a sport icon on the home feed and checks its pages against the
 * backend's data. openHome sets setting 2000 and signs in an anonymous user through Backend.call.
 * It then launches the main activity on the home deep link and waits until stripIcon finds the
 * strip's icon. One test selects football and walks every pager page, checking each title and one
 * row of text on each page. The other test blanks the sport's stored json first and expects a
 * pager with no pages.
 */
package com.melvoto.android.core.fragment.olemiss;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvoto.android.core.Backend;
import com.symenix.android.base.customviews.RoundedImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.ScreenText;
import com.melvoto.android.core.SportsData;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.symenix.android.events.activity.EventsMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The sport pager, opened from a sport icon of the home feed (favourite sports on). */
@RunWith(RobolectricTestRunner.class)
public class SportsDetailsFragmentTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    /** Signs a guest in with favourite sports on and opens the home feed once its sport strip shows. */
    private static ActivityController<EventsMainActivity> openHome() throws Exception {
        Backend.setting(2000, "true");
        // The login must report code 0 before any screen is opened; otherwise the home feed would
        // start without a signed-in user.
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        ActivityController<EventsMainActivity> controller = Robolectric.buildActivity(EventsMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://home"))).setup();
        View root = controller.get().getWindow().getDecorView();
        // The strip fills only after its data loads, so the test polls up to 30000 for the icon
        // instead of checking right after setup; stripIcon returning null keeps it waiting.
        Backend.await(() -> stripIcon(root) != null, 30000);
        return controller;
    }

    @Test
    public void aSportIconOpensOnePagePerSubCategoryEachWithItsData() throws Exception {
        SportsData.loadCategories();
        SportsData.select("FOOTBALL");
        ActivityController<EventsMainActivity> controller = openHome();
        EventsMainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // the sport's icon shows
        assertNotNull(((ImageView) stripIcon(root)).getDrawable());
        stripIcon(root).performClick();
        // The pager is added only after the click is handled, so the test waits for it before
        // reading its adapter.
        Backend.await(() -> activity.findViewById(R.id.viewPagerSportsDetails) != null);

        // the stand-in's football: News, Schedule, Standings, Social and Roster, each page with its rows
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerSportsDetails);
        String[] titles = {"News", "Schedule", "Standings", "Social", "Roster"};
        String[] rows = {"Rebels open fall camp with depth at quarterback", "Alabama", "Alabama",
                "Gameday in Oxford. Grove opens at 7 AM! #HottyToddy", "Cole Whitaker"};
        // titles and rows pair up by index: row i must show on page i, so both arrays must stay
        // the same length and order.
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            // setCurrentItem makes the pager build page i; instantiateItem then gives that page's
            // fragment so awaitShown can poll its own view, as two pages expect the same text.
            pager.setCurrentItem(i);
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(titles[i] + " shows " + rows[i], ScreenText.awaitShown(page::getView, rows[i]));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void aSportWithoutSubCategoriesOpensWithNoPages() throws Exception {
        SportsData.loadCategories();
        SportsData.select("FOOTBALL");
        // a sport the server sends without sub-categories is stored with an empty json
        ContentValues noSubCategories = new ContentValues();
        noSubCategories.put("json", "");
        // update must change exactly one row, which proves loadCategories stored the sport with
        // category_id 1 before the json is blanked.
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().update(
                TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports), noSubCategories,
                "category_id = ?", new String[] {"1"}));
        // Runs after the update, so whatever SportSelectionManager held before the json was
        // blanked is dropped before the home screen opens.
        SportSelectionManager.Instance.clearCategories();
        ActivityController<EventsMainActivity> controller = openHome();
        EventsMainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        stripIcon(root).performClick();
        Backend.await(() -> activity.findViewById(R.id.viewPagerSportsDetails) != null);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerSportsDetails);
        // An empty json gives an adapter with zero pages rather than an error.
        assertEquals(0, pager.getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    /** The sport icon of the my-sports strip (a score card's icon has the same id). */
    private static View stripIcon(View view) {
        // The id alone also matches score card icons; the RoundedImageView type singles out the
        // strip's one.
        if (view.getId() == R.id.sport_icon && view instanceof RoundedImageView) {
            return view;
        }
        // Depth-first search in child order, and the first match wins. The loop condition also
        // stops at leaf views that are not ViewGroups. It returns null when nothing matches, which
        // the wait in openHome relies on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = stripIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
