package com.symenix.android.events.activity.cuisine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.ScreenText;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.EventsMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The cuisine panels' links, the chefs, recipes and restaurants lists, and the cuisine event schedule, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CuisineFeedActivityTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();
    @Rule
    public final Backend.Utc mUtc = new Backend.Utc();
    private final List<ActivityController<?>> mOpen = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
    }

    @After
    public void tearDown() {
        // a resumed list keeps taking the feed broadcasts of later tests
        for (ActivityController<?> open : mOpen) {
            open.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mOpen.add(controller);
        return controller.get();
    }

    /** Opens the list of the link as Android does and waits for its rows; their names. */
    private List<String> openList(String link) throws Exception {
        Activity list = open(CuisineFeedActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        final ListView rows = (ListView) list.findViewById(R.id.teamRoster);
        Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 30000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Taps the first row of the open list and opens the detail it starts; waits until it shows the text. */
    private Activity openFirst(String text) throws Exception {
        Activity list = (Activity) mOpen.get(mOpen.size() - 1).get();
        shadowOf((ListView) list.findViewById(R.id.teamRoster)).performItemClick(0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        final Activity page = open(Class.forName(detail.getComponent().getClassName()).asSubclass(Activity.class), detail);
        final ArrayList<View> found = new ArrayList<View>();
        Backend.await(() -> {
            found.clear();
            page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 30000);
        assertFalse(text, found.isEmpty());
        return page;
    }

    /** The list the page goes Up to: the parent the manifest declares for it. */
    private static void assertUpGoesToTheLists(Activity page) {
        assertEquals(CuisineFeedActivity.class.getName(), NavUtils.getParentActivityIntent(page).getComponent().getClassName());
    }

    @Test
    public void theCuisinePanelsOpenTheirLists() throws Exception {
        EventsMainActivity main = open(EventsMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://cuisine")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int[] panels = {R.id.rlContent1, R.id.rlContent2, R.id.rlContent3};
        String[] titles = {"Chefs", "Recipes", "Restaurants"};
        for (int i = 0; i < panels.length; i++) {
            main.findViewById(panels[i]).performClick();
            Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(CuisineFeedActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            // the list's load ends here, so the feed manager is not left loading for the next test
            assertFalse(openList(link.getDataString()).isEmpty());
            assertEquals(titles[i], ((Activity) mOpen.get(mOpen.size() - 1).get()).getTitle().toString());
        }
    }

    @Test
    public void theCuisineScheduleListsMoreThanTheDayTheScheduleTabHasLoaded() throws Exception {
        View screen = open(EventsMainActivity.class, null).getWindow().getDecorView();
        assertTrue(ScreenText.awaitShown(() -> screen, "Opening Night Concert"));

        // Android pauses the screen, hands it the link and resumes it; yesterday's event shows too
        mOpen.get(0).pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://schedulelistcuisine"))).resume();
        assertTrue(ScreenText.awaitShown(() -> screen, "Welcome Reception"));
    }

    @Test
    public void aTurnedScreenKeepsOneList() throws Exception {
        assertFalse(openList("ticketpop://chefs").isEmpty());
        // the screen turns: Android makes the activity anew from its saved state
        ActivityController<?> controller = mOpen.get(mOpen.size() - 1);
        controller.recreate();
        assertEquals(1, ((ViewGroup) ((Activity) controller.get()).findViewById(R.id.FragContainer)).getChildCount());
    }

    @Test
    public void chefsAreSortedAndUpFromAChefGoesBackToThem() throws Exception {
        assertEquals(Arrays.asList("Ana Reyes", "Lena Park", "Marcus Bell"), openList("ticketpop://chefs"));
        assertUpGoesToTheLists(openFirst("Ana Reyes"));
    }

    @Test
    public void recipesOpenARecipeAndUpGoesBackToThem() throws Exception {
        assertEquals(Arrays.asList("Lemon Layer Cake", "Shrimp and Grits", "Smoked Brisket"), openList("ticketpop://recipes"));
        assertUpGoesToTheLists(openFirst("Lemon Layer Cake"));
    }

    @Test
    public void restaurantsOpenARestaurant() throws Exception {
        assertEquals(Arrays.asList("Casa Verde", "Smoke & Oak", "Sugar Magnolia"), openList("ticketpop://restaurants"));
        openFirst("Casa Verde");
    }
}
