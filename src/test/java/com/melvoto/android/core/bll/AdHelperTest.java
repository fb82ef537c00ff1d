/*
 * Checks how a feed screen's AdHelper receives, cycles, rotates and refreshes in-feed ads, by
 * listening for the ad manager's local broadcasts. setUp registers a receiver that records each
 * ADS_UPDATED and ROTATE_IN_FEED_AD action, and builds and initializes the helper. The tests
 * register the helper for a destination and wait for the first ADS_UPDATED before reading ads by
 * position. tearDown unregisters the helper and sets settings 507 and 505 back to 0, so each test
 * starts from the same state.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.Backend;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();
    /**
     * The actions heard, in arrival order; the assertions compare its exact contents.
     */
    private final List<String> mHeard = Collections.synchronizedList(new ArrayList<String>());
    private AdHelper mHelper;

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
        IntentFilter filter = new IntentFilter(AdManager.ADS_UPDATED);
        filter.addAction(AdManager.ROTATE_IN_FEED_AD);
        LocalBroadcastManager.getInstance(CoreApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mHeard.add(intent.getAction());
            }
        }, filter);
        // a feed screen's helper, as ListGridFragmentFragment makes it
        mHelper = new AdHelper();
        // init runs before any registerForAds call, as a feed screen does it.
        mHelper.init();
    }

    @After
    public void tearDown() {
        // Drops the helper's registration so the next test starts from none.
        mHelper.unregisterFromAds();
        Backend.setting(507, "0");
        Backend.setting(505, "0");
    }

    @Test
    public void feedScreenGetsTheInFeedAdsOfItsChannelInTurn() throws Exception {
        mHelper.registerForAds(AdDestination.NewsFeed, AdPosition.InFeed);
        // Ads are fetched asynchronously, so the test waits for the first update broadcast.
        Backend.await(() -> mHeard.contains(AdManager.ADS_UPDATED));

        // ad 9003 runs on channel 2 only
        assertEquals(9001, mHelper.getAdForPos(0, AdType.InFeed).getId());
        assertEquals(9002, mHelper.getAdForPos(1, AdType.InFeed).getId());
        assertEquals(9001, mHelper.getAdForPos(2, AdType.InFeed).getId());
        // The feed image path is relative.
        assertEquals("ads/9001.png", mHelper.getAdForPos(0, AdType.InFeed).getFeedImage().getPath());
        // This destination has no full-screen ad.
        assertNull(mHelper.getAdForPos(0, AdType.FullScreen));

        mHelper.unregisterFromAds();
        // Once unregistered, the helper holds no ads.
        assertNull(mHelper.getAdForPos(0, AdType.InFeed));
    }

    @Test
    public void adsRefreshAfterTheServerTimeAndRotateAfterTheDisplayTime() throws Exception {
        Backend.setting(507, "60");
        Backend.setting(505, "10");
        mHelper.registerForAds(AdDestination.EventScheduleFeed, AdPosition.InFeed);
        Backend.await(() -> mHeard.contains(AdManager.ADS_UPDATED));
        // This destination's first in-feed ad is 9002.
        assertEquals(9002, mHelper.getAdForPos(0, AdType.InFeed).getId());

        // a screen coming back within the refresh time asks no new ads
        mHeard.clear();
        mHelper.unregisterFromAds();
        mHelper.registerForAds(AdDestination.EventScheduleFeed, AdPosition.InFeed);
        // Gives any request real time to start, then drains the looper; no broadcast means no new
        // load.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mHeard.size());

        // one rotation after the display time, however often the screen starts it
        mHelper.startInFeedAdRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        mHelper.startInFeedAdRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // First start at 0 s, second at 5 s, checked at 10 s with 505 set to 10: exactly one
        // rotate was heard, so the second start neither added a timer nor pushed the first one
        // past 10 s.
        assertEquals(Collections.singletonList(AdManager.ROTATE_IN_FEED_AD), mHeard);

        // a stopped rotation never fires; the refresh time brings new ads
        mHeard.clear();
        mHelper.startInFeedAdRotation();
        mHelper.stopInFeedAdRotation();
        // The 10 s already passed plus these 50 s reach the 60 set under 507, which brings the
        // refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        Backend.await(() -> mHeard.contains(AdManager.ADS_UPDATED));
        assertEquals(Collections.singletonList(AdManager.ADS_UPDATED), mHeard);
    }
}
