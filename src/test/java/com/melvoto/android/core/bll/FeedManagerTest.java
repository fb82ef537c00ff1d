/*
 * Drives the feed managers against the test backend and checks the results in two places: the rows
 * of the list content provider and the local broadcasts the managers send. A receiver registered
 * before each test records every feed action in order. Tests wait for a manager to leave the
 * Loading status before reading the provider. The cases covered are the first page, the next page
 * and a forced refresh; change-count checks that announce new content only while active; requests
 * made during a running load; an error status; multi-page loads; and the JSON kept for multimedia
 * rows.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.MultimediaFeedBlock;
import com.symenix.android.events.bll.cuisine.ChefFeedManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();
    /**
     * Synchronized because it is filled from the receiver and read and cleared by the test's
     * polling waits.
     */
    private final List<String> mActions = Collections.synchronizedList(new ArrayList<String>());
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mActions.add(intent.getAction());
        }
    };

    @Before
    public void setUp() throws Exception {
        // These settings shape every load below. Under them, the news feed's first page holds
        // items 101 to 103 and its second holds 104 to 106.
        Backend.setting(511, "news");
        Backend.setting(202, "3");
        Backend.setting(205, "0");
        IntentFilter filter = new IntentFilter();
        // Registers every feed action the tests assert on, so mActions holds the full sequence a
        // load sends.
        for (String action : new String[] {FeedManager.FEED_ACTION_NEWCONTENT, FeedManager.FEED_ACTION_UPDATE_ERROR,
                FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND, FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL,
                FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE, FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE,
                FeedManager.FEED_ACTION_UPDATING}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(mReceiver, filter);
    }

    @After
    public void tearDown() {
        // Unregistered so that receivers of finished tests stop collecting actions.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(mReceiver);
    }

    /**
     * Polls until the manager's status is no longer Loading, whether the load ended Idle or Error.
     */
    private static void await(final FeedManager manager) throws InterruptedException {
        Backend.await(() -> manager.getStatus() != LoadStatus.Loading);
    }

    /** The item ids a list screen shows: its group type, sort number 0 and feed name, in the given order. */
    private static List<Integer> shownIds(FeedManager manager, String order) {
        // Selects this manager's group type with sort number 0 and skips rows marked hidden. The
        // feed name goes to LIKE, so it matches as a pattern. A null order leaves the row order to
        // the provider.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListProvider.getContentUri(),
                new String[] {"feed_item_id"}, "group_type = ? AND feed_sort_number_1 = ? AND rec_status != ? AND feed_name LIKE ?",
                new String[] {String.valueOf(manager.getFeedGroupType().getValue()), "0", "hidden", manager.getFeedNameString()}, order);
        List<Integer> ids = new ArrayList<Integer>();
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    @Test
    public void newsFeedLoadsPagesAndARefreshReplacesThem() throws Exception {
        NewsFeedManager news = NewsFeedManager.getInstance();
        // initialize and then activate, as the screen does before its first request.
        news.initialize();
        news.activate();

        // the screen comes up on an empty feed: its first page loads
        news.nudgeRefresh();
        await(news);
        assertEquals(LoadStatus.Idle, news.getStatus());
        assertEquals(1, news.getCurrentPage());
        assertEquals(Arrays.asList(101, 102, 103), shownIds(news, "start_date DESC"));
        // An automatic first load reports UPDATING and then FINISHED_BACKGROUND, not
        // FINISHED_MANUAL.
        assertEquals(Arrays.asList(FeedManager.FEED_ACTION_UPDATING, FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND), mActions);

        // scrolling to the end adds the second page
        news.nextPage();
        await(news);
        // The page count goes from 1 to 2, and the second page's rows are added after the first
        // page's rather than replacing them.
        assertEquals(2, news.getCurrentPage());
        assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106), shownIds(news, "start_date DESC"));
        assertTrue(mActions.contains(FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE));

        // pull to refresh starts over with the first page
        assertTrue(news.forceRefresh());
        await(news);
        // The forced refresh resets the page to 1, drops the second page's rows and ends with
        // FINISHED_MANUAL.
        assertEquals(1, news.getCurrentPage());
        assertEquals(Arrays.asList(101, 102, 103), shownIds(news, "start_date DESC"));
        assertEquals(FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL, mActions.get(mActions.size() - 1));
    }

    @Test
    public void changeCountAnnouncesNewContentOnlyWhileActive() throws Exception {
        // Overrides the value from setUp, so that one load stores seven items of the feed.
        Backend.setting(202, "20");
        NewsFeedManager news = NewsFeedManager.getInstance();
        news.activate();
        news.forceRefresh();
        await(news);
        assertEquals(7, shownIds(news, null).size());

        mActions.clear();
        // With every item stored on the device, the change-count check reports only a background
        // finish.
        news.refreshFeedInfo();
        // The answer to refreshFeedInfo arrives asynchronously, so the test waits for the first
        // broadcast.
        Backend.await(() -> !mActions.isEmpty());
        assertEquals(Collections.singletonList(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND), mActions);

        // the most recently changed item (106) is missing: the server counts it as new
        ListProvider.deleteFeedItem(RuntimeEnvironment.getApplication(), "feed_item_id=?", new String[] {"106"});
        mActions.clear();
        // While inactive, the change-count check sends no action, even though item 106 is now
        // missing.
        news.deActivate();
        news.refreshFeedInfo();
        // Idles the main looper so that any pending broadcast would be delivered before the test
        // asserts there was none.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActions.isEmpty());

        news.activate();
        // Once reactivated, the same check sends FEED_ACTION_NEWCONTENT and nothing else.
        news.refreshFeedInfo();
        Backend.await(() -> !mActions.isEmpty());
        assertEquals(Collections.singletonList(FeedManager.FEED_ACTION_NEWCONTENT), mActions);
    }

    @Test
    public void aRequestDuringALoadWaitsAndAFailedLoadEndsInError() throws Exception {
        NewsFeedManager news = NewsFeedManager.getInstance();
        // Three requests in a row: the second forceRefresh is accepted while the first load is
        // still running, and nextPage is called during the load too.
        news.forceRefresh();
        assertTrue(news.forceRefresh());
        news.nextPage();
        // Waits for the manual finish, which is the last action of the sequence asserted below.
        Backend.await(() -> mActions.contains(FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL));
        assertEquals(LoadStatus.Idle, news.getStatus());
        // the first answer is dropped for the waiting refresh; the next page was not kept
        assertEquals(Arrays.asList(FeedManager.FEED_ACTION_UPDATING, FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND,
                FeedManager.FEED_ACTION_UPDATING, FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL), mActions);
        // Only one page's rows are stored, so the nextPage call made during the load added
        // nothing.
        assertEquals(3, shownIds(news, null).size());

        // A feed name the backend gives no feed for, which makes the next refresh fail.
        Backend.setting(511, "nosuchfeed");
        mActions.clear();
        news.forceRefresh();
        await(news);
        // A failed load ends in Error rather than Idle, and its last broadcast is UPDATE_ERROR.
        assertEquals(LoadStatus.Error, news.getStatus());
        assertEquals(FeedManager.FEED_ACTION_UPDATE_ERROR, mActions.get(mActions.size() - 1));
    }

    @Test
    public void aFeedThatLoadsMoreStoresEveryPage() throws Exception {
        // With this setting, the chef feed ends its refresh on page 2 and stores rows from both
        // pages.
        Backend.setting(213, "2");
        ChefFeedManager chefs = ChefFeedManager.getInstance();
        chefs.forceRefresh();
        await(chefs);
        assertEquals(2, chefs.getCurrentPage());
        // Reads titles across the whole Chef group, ordered case-insensitively so the expected
        // list is fixed.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListProvider.getContentUri(), new String[] {"title"},
                "group_type = ?", new String[] {String.valueOf(FeedManager.FeedGroupType.Chef.getValue())}, "title COLLATE NOCASE ASC");
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        assertEquals(Arrays.asList("Ana Reyes", "Lena Park", "Marcus Bell"), titles);
    }

    @Test
    public void multimediaRowsKeepTheClipAndSortByItsEventDate() throws Exception {
        MultimediaFeedManager media = MultimediaFeedManager.getInstance();
        media.forceRefresh();
        await(media);
        // Orders the multimedia rows by their stored event date, newest first. The first row is
        // the live clip.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListProvider.getContentUri(), new String[] {"json"},
                "group_type = ?", new String[] {String.valueOf(FeedManager.FeedGroupType.Multimedia.getValue())}, "feed_item_date_1_ms DESC");
        assertEquals(3, c.getCount());
        assertTrue(c.moveToFirst());
        // The json column keeps the whole block, so Gson restores its id, live flag and media
        // link.
        MultimediaFeedBlock live = new Gson().fromJson(c.getString(0), MultimediaFeedBlock.class);
        c.close();
        assertEquals(302, live.getId());
        assertTrue(live.isLive());
        // The media link is resolved against the test server's base URL.
        assertEquals(mServer.baseUrl() + "/video/live-302.m3u8", live.getMediaLink());
    }
}
