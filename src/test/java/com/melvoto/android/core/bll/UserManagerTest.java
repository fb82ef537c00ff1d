/*
 * Exercises UserManager's "my shows" list against the backend that the Backend.Server rule
 * provides, checking the device-side list and the server-side copy read through MyShowManager.
 * Adds and removes are sent in the background, so the server side is read through serverShows,
 * which polls until the expected list appears or it gives up. The first test covers refusing to
 * add with nobody logged in, duplicates, removal, and logout followed by login, where the list
 * comes back only after refreshMyPlannerData. The second test covers a guest's list moving to a
 * real user via initUser then transferUsersData, leaving the guest empty on both sides.
 */
package com.melvoto.android.core.bll;

import static com.melvoto.android.core.Backend.call;
import static org.junit.Assert.*;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.melvoto.android.core.sal.user.UserFavorites;
import com.symenix.android.events.bll.fashion.MyShowManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    /**
     * JUnit applies this rule around every test method, so each test runs with its own
     * Backend.Server in place.
     */
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    /** The server's shows in ascending order, once they are the expected ones (the sends run in the background). */
    private static List<Integer> serverShows(Integer... expected) throws InterruptedException {
        // Never null when returned, since the loop runs at least once and assigns it on every
        // pass.
        List<Integer> shows = null;
        // Up to 50 reads with a 100 ms sleep between them, so about five seconds at most. After
        // the last try the most recent list is returned even if it does not match, and the
        // caller's assertEquals reports the difference.
        for (int i = 0; i < 50; i++) {
            Backend.await(() -> true);
            UserFavorites favorites = MyShowManager.Instance.loadMyShowsFromServer();
            // A null answer or a null id array counts as an empty list, which lets serverShows()
            // with no arguments match a user who has nothing stored.
            int[] ids = favorites == null || favorites.getIds(FavoriteType.MyShows) == null ? new int[0] : favorites.getIds(FavoriteType.MyShows);
            // Sorting makes the comparison ignore the order the server returns; for example, ids
            // [7, 5] become [5, 7] and match serverShows(5, 7).
            shows = Arrays.asList(Arrays.stream(ids).sorted().boxed().toArray(Integer[]::new));
            // List.equals compares element by element, so both length and order must match before
            // the loop stops early.
            if (shows.equals(Arrays.asList(expected))) break;
            Thread.sleep(100);
        }
        return shows;
    }

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
    }

    @Test
    public void plannerAddsAndRemovesShows() throws Exception {
        // nobody logged in: nothing can be kept
        assertFalse(UserManager.Instance.addToMyShows(5));

        // call turns the listener-style login into a returned result code, and 0 is the expected
        // success code.
        assertEquals(0, call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "rebels2024", l)));
        assertTrue(UserManager.Instance.addToMyShows(5));
        assertTrue(UserManager.Instance.addToMyShows(7));
        // A second add of 5 still reports true, but the list checked below holds 5 only once.
        assertTrue(UserManager.Instance.addToMyShows(5));
        assertTrue(UserManager.Instance.isAddedToMyShows(5));
        // The device-side list is compared as [5, 7] without sorting, so it keeps the order the
        // ids were added.
        assertEquals(Arrays.asList(5, 7), UserManager.Instance.getUserDataByType(FavoriteType.MyShows));
        // The server copy lags behind the local one, hence the polling helper instead of a direct
        // read.
        assertEquals(Arrays.asList(5, 7), serverShows(5, 7));

        assertTrue(UserManager.Instance.removeFromMyShows(5));
        assertFalse(UserManager.Instance.isAddedToMyShows(5));
        assertEquals(Collections.singletonList(7), serverShows(7));

        // after a logout the device forgets the user's items, and a new login brings them back
        String userId = AuthManager.Instance.getUserId();
        // The id was read before logging out, so clearUser receives the id of the user who just
        // left rather than whatever AuthManager reports afterwards.
        assertEquals(0, call(l -> AuthManager.Instance.logoutUser(l)));
        UserManager.Instance.clearUser(userId);
        assertEquals(0, call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "rebels2024", l)));
        // After the new login the device has nothing until the refresh below pulls the saved list
        // from the server.
        assertFalse(UserManager.Instance.isAddedToMyShows(7));
        UserManager.Instance.refreshMyPlannerData();
        assertEquals(Collections.singletonList(7), UserManager.Instance.getUserDataByType(FavoriteType.MyShows));
    }

    @Test
    public void guestPlannerMovesToTheUserAtLogin() throws Exception {
        // Starts as a guest, and the guest's id is kept to recognise the same guest later.
        assertEquals(0, call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        String guestId = AuthManager.Instance.getUserId();
        assertTrue(UserManager.Instance.addToMyShows(11));
        assertEquals(Collections.singletonList(11), serverShows(11));

        // as the login helper does after a login
        assertEquals(0, call(l -> AuthManager.Instance.loginUser(0, "chef.lover@example.com", "tasting", l)));
        // initUser comes before transferUsersData, which is given the guest's id so the guest's
        // shows can be moved to the user now logged in.
        UserManager.Instance.initUser();
        UserManager.Instance.transferUsersData(AuthManager.Instance.getAnonymousUserId());

        assertEquals(Collections.singletonList(11), UserManager.Instance.getUserDataByType(FavoriteType.MyShows));
        // The real user's server copy now holds the guest's show 11.
        assertEquals(Collections.singletonList(11), serverShows(11));
        // the guest has nothing left, here or on the server
        assertEquals(0, call(l -> AuthManager.Instance.logoutUser(l)));
        assertEquals(0, call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        // A second anonymous login returns the same guest id, so the emptiness checks below are
        // about the original guest.
        assertEquals(guestId, AuthManager.Instance.getUserId());
        assertTrue(UserManager.Instance.getUserDataByType(FavoriteType.MyShows).isEmpty());
        // Called with no expected ids, so the poll stops as soon as the guest's server list is
        // empty.
        assertEquals(Collections.emptyList(), serverShows());
    }
}
