/*
 * Checks segment subscriptions for a signed-in user, as the feed's subscribe action and the hide
 * action use them. A segment becomes known on the device only after refreshUserSegments, and a
 * subscription is mirrored in the user's MyGroups favourites. Notification settings survive a
 * refresh, and an unknown segment is refused with error 5. Hidden segments are checked to come
 * back as hidden rows after the user's local data is cleared and loaded again.
 */
package com.melvoto.android.core.bll;

import static com.melvoto.android.core.Backend.call;
import static org.junit.Assert.*;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.sal.segments.SegmentInfo;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.symenix.android.base.exceptions.AppException;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentsManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
        // Each test needs a signed-in user, because subscriptions and hidden segments are kept per
        // user id.
        assertEquals(0, call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "rebels2024", l)));
    }

    @Test
    public void subscribeAsTheFeedDoes() throws Exception {
        // the feed's subscribe action: a segment not on the device is looked up after a refresh
        assertNull(SegmentsManager.Instance.getGroupInfo(302));
        // Fetches the user's segments from the backend. Before this call, segment 302 was unknown
        // on the device.
        SegmentsManager.Instance.refreshUserSegments();
        SegmentInfo segment = SegmentsManager.Instance.getGroupInfo(302);
        assertEquals("segment_students", segment.getTag());
        assertFalse(segment.isSubscribed());
        // An id the backend does not list stays null even after the refresh.
        assertNull(SegmentsManager.Instance.getGroupInfo(999));

        // Subscribing updates both the stored segment and the user's favourites, which the two
        // asserts after it check.
        SegmentsManager.Instance.subscribeToGroup(302, true);
        assertTrue(SegmentsManager.Instance.getGroupInfo(302).isSubscribed());
        assertEquals(Collections.singletonList(302), UserManager.Instance.getUserDataByType(FavoriteType.MyGroups));
        assertArrayEquals(new int[] {302}, UserManager.Instance.getUserFavorites().getIds(FavoriteType.MyGroups));

        // turning notifications off keeps the follow
        assertTrue(SegmentsManager.Instance.enableAllSegmentNotificationsInDB(false));
        assertFalse(SegmentsManager.Instance.getGroupInfo(302).isNotificationsEnabled());
        SegmentsManager.Instance.refreshUserSegments();
        assertTrue(SegmentsManager.Instance.getGroupInfo(302).isSubscribed());
        assertFalse(SegmentsManager.Instance.getGroupInfo(302).isNotificationsEnabled());

        try {
            // An id the backend does not know throws AppException with error code 5 instead of
            // subscribing.
            SegmentsManager.Instance.subscribeToGroup(999, true);
            fail("unknown segment accepted");
        } catch (AppException e) {
            assertEquals(5, e.getError().getError());
        }
    }

    @Test
    public void hiddenSegmentStaysHiddenAcrossLogins() throws Exception {
        // Hiding a segment does not add it to MyGroups. The hidden list in the favourites fills in
        // later, hence the wait.
        UserManager.Instance.addToHiddenSegment(77);
        assertTrue(UserManager.Instance.getUserDataByType(FavoriteType.MyGroups).isEmpty());
        Backend.await(() -> UserManager.Instance.getUserFavorites().getHiddenSegments().length > 0);
        assertArrayEquals(new int[] {77}, UserManager.Instance.getUserFavorites().getHiddenSegments());

        // a new login on a cleared device brings the hidden block back as hidden
        String userId = AuthManager.Instance.getUserId();
        // clearUser removes this user's local data, and initUser loads it again, as a new login on
        // a cleared device would.
        UserManager.Instance.clearUser(userId);
        UserManager.Instance.initUser();
        // Reads the user's feed rows straight from the provider and expects exactly one: item 77
        // with status hidden.
        android.database.Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                com.melvoto.android.core.provider.TeamAppProvider.getContentUri(com.melvoto.android.core.fragment.StatsBaseFragment.LoaderID.UserFeed),
                new String[] {"item_id", "rec_status"}, "user_id=?", new String[] {userId}, null);
        assertTrue(c.moveToFirst());
        assertEquals(77, c.getInt(0));
        assertEquals("hidden", c.getString(1));
        assertEquals(1, c.getCount());
    }
}
