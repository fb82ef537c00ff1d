/*
 * Binds ad slots to plain layouts under Robolectric and checks what the ad managers leave when no
 * ad fills the slot. The tests expect emptied containers, a collapsed feed row, a sponsor box that
 * stays hidden and a load listener that is never called. Ad results arrive through queued
 * main-thread work, so every test idles the main looper before asserting.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.interfaces.AdLoadedListenrer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DfpManagerTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Runs before each test, so every binding starts from an initialised ad manager.
        DfpManager.INSTANCE.init();
    }

    @Test
    public void mainBannerAnswersNoFillAndLeavesItsContainerEmpty() {
        LinearLayout banner = new LinearLayout(mContext);
        // A placeholder child, so the zero child count asserted later proves the binding cleared
        // the container.
        banner.addView(new TextView(mContext));

        // as MainActivity binds its banner
        GlobalAdManager.INSTANCE.bindAd(GlobalAdManager.INSTANCE.MAIN_ACTIVITY, mContext, banner, null, null, null);
        // Runs the queued main-thread work that delivers the ad result, so the asserts see the
        // final layout.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, banner.getChildCount());
        // The main banner's container is emptied but stays visible, unlike the feed row in the
        // next test.
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void unfilledListingAdCollapsesItsRowAndUnfilledSponsorStaysHidden() {
        LinearLayout row = new LinearLayout(mContext);
        // Bound as a list row binds its ad. With no fill, the row ends GONE and has no children.
        DfpManager.INSTANCE.bindFeedDfpAd(row, null, "news", true, 2);

        // the launch sponsor of the splash: its box is shown and the listener told only for a loaded ad
        LinearLayout sponsorBox = new LinearLayout(mContext);
        // Starts GONE so the later assert shows that an unfilled sponsor never made its box
        // visible.
        sponsorBox.setVisibility(View.GONE);
        LinearLayout sponsor = new LinearLayout(mContext);
        sponsorBox.addView(sponsor);
        // Collects every ad view the listener receives. It is final so the anonymous listener can
        // capture it.
        final List<Object> loaded = new ArrayList<Object>();
        GlobalAdManager.INSTANCE.bindAd(GlobalAdManager.INSTANCE.SPONSER_STARTUP, mContext, sponsor, null, null,
                new AdLoadedListenrer() {
                    @Override
                    public void onAdLoad(com.google.android.gms.ads.doubleclick.PublisherAdView adView) {
                        loaded.add(adView);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, row.getVisibility());
        assertEquals(0, row.getChildCount());
        assertEquals(View.GONE, sponsorBox.getVisibility());
        assertEquals(0, sponsor.getChildCount());
        assertTrue(loaded.isEmpty());
    }
}
