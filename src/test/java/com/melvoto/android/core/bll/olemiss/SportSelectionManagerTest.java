/*
 * Tests SportSelectionManager's sport categories and favourites against the backend, with any
 * login cleared before and after each test. It checks the category table order, the URLs stored
 * from the category answer, and the error for an unknown channel. It also checks the favourites
 * round trip: saved to the server only when logged in and only when changed, then read back into
 * the table after a wipe. Sports are picked through SportsData.select, and the favourites travel
 * as comma-separated category ids such as "1,2".
 */
package com.melvoto.android.core.bll.olemiss;

import static org.junit.Assert.*;

import com.android.volley.Response;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.SportsData;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SportSelectionManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        // Clearing the login here and in tearDown keeps one test's user from leaking into the
        // next.
        AuthManager.Instance.logoutUserInternal();
        SportsData.loadCategories();
    }

    @After
    public void tearDown() {
        AuthManager.Instance.logoutUserInternal();
    }

    @Test
    public void categoriesLoadIntoTheTableWithTheScheduleUrls() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Categories c : SportSelectionManager.Instance.getAllSportsCategoriesFromDb()) ids.add(c.getStringId());
        // by sort order; the suppressed cheerleaders and the other channel's soccer are left out
        assertEquals(Arrays.asList("ALL_SPORTS", "MY_SPORTS", "FOOTBALL", "MENS_BASKETBALL", "BASEBALL"), ids);
        assertEquals(-2, SportSelectionManager.Instance.getCategoryByStringID("ALL_SPORTS").getCategoryId());
        assertEquals(Arrays.asList("football", "mens_basketball"), SportSelectionManager.Instance.getDefaultCategories());
        // The schedule base URL stored in the Settings preferences is built on the test server's
        // base URL.
        assertEquals(mServer.baseUrl() + "/stats/schedule/games",
                PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_schedule_base_url", null));
        assertEquals(mServer.baseUrl() + "/stats/pbp/{scheduleId}?pageSize=20",
                SportSelectionManager.Instance.getSchedulesForCategory("FOOTBALL").getPlayByPlay());
    }

    @Test
    public void categoriesOfAnUnknownChannelAnswerAnError() throws Exception {
        // Channel "9" has no categories on the test server, so only the error listener should
        // fire.
        Backend.target("9", "1");
        final AtomicInteger error = new AtomicInteger(-1);
        SportSelectionManager.Instance.getAllSportsFromServer((code, msg) -> error.set(code), new Response.Listener<CategoryData>() {
            @Override
            public void onResponse(CategoryData response) {
                // Reaching the success listener would mean categories exist for this channel, so
                // the test fails.
                fail("no categories for channel 9");
            }
        });
        Backend.await(() -> error.get() >= 0);
        // 5 is the code expected for a channel with no categories.
        assertEquals(5, error.get());
    }

    @Test
    public void favouriteSportsSyncToAndFromThePropertyBag() throws Exception {
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "rebels2024", l)));

        SportsData.select("FOOTBALL", "MENS_BASKETBALL");
        // Returns a ServiceResponse when it sends; the next call returns null because nothing
        // changed since.
        ServiceResponse saved = SportSelectionManager.Instance.syncFavouriteSportsToServer();
        assertTrue(saved.isSuccess);
        // nothing changed since: no second save
        assertNull(SportSelectionManager.Instance.syncFavouriteSportsToServer());

        // a fresh install reads them back into the table
        Thread.sleep(5);
        // Wiping the local favourites leaves an empty selection string, as on a fresh install.
        SportSelectionManager.Instance.deleteAllFavorites();
        assertEquals("", SportSelectionManager.Instance.getCommaSeparatedSelectedSports());
        String favourites = SportSelectionManager.Instance.getUserFavoriteSports().getValue();
        // The server holds the category ids of football and men's basketball, 1 and 2.
        assertEquals("1,2", favourites);
        // Applying the server's string marks exactly those categories as selected and leaves
        // baseball unselected.
        SportSelectionManager.Instance.updateUserFavouriteSports(favourites);
        assertTrue(SportSelectionManager.Instance.getCategoryByStringID("FOOTBALL").isSelected());
        assertTrue(SportSelectionManager.Instance.getCategoryByStringID("MENS_BASKETBALL").isSelected());
        assertFalse(SportSelectionManager.Instance.getCategoryByStringID("BASEBALL").isSelected());

        // the edit made by the read is newer than the last save, so it goes up again
        assertTrue(SportSelectionManager.Instance.syncFavouriteSportsToServer().isSuccess);
    }

    @Test
    public void withNobodyLoggedInFavouritesStayOnTheDevice() throws Exception {
        SportsData.select("BASEBALL");
        // With nobody logged in, no save is sent and no server favourites are read, yet the local
        // selection still holds baseball's id 3.
        assertNull(SportSelectionManager.Instance.syncFavouriteSportsToServer());
        assertNull(SportSelectionManager.Instance.getUserFavoriteSports());
        assertEquals("3", SportSelectionManager.Instance.getCommaSeparatedSelectedSports());
    }
}
