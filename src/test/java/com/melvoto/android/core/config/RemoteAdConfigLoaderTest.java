/*
 * Tests the remote ad configuration as the startup queue loads it. ServerManager.loadBackground
 * fetches the server config first, then RemoteAdConfigLoader.run fetches the ad config in the
 * background. The fetched version and JSON are stored under the ServerConfig preferences, and the
 * tests wait on the stored version. The sponsor label is then bound by RemoteSponsorManager to a
 * small hand-made layout or, for the side menu, inside a real EventsMainActivity. Fetching happens
 * only when the server's version differs from the stored one.
 */
package com.melvoto.android.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.StartupActivity;
import com.melvoto.android.core.bll.DfpManager;
import com.melvoto.android.core.bll.RemoteSponsorManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.symenix.android.events.activity.EventsMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteAdConfigLoaderTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();
    /**
     * Set from the Robolectric application in setUp and used to build the throwaway views.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        Backend.target("1", "1");
        // DfpManager is initialised before each test, ahead of any ad config loading.
        DfpManager.INSTANCE.init();
    }

    @Test
    public void startupLoadsTheChannelsAdConfigAndTheLaunchSponsorLabelFollowsIt() throws Exception {
        // the startup queue: server config, then the remote ad config
        assertTrue(ServerManager.Instance.loadBackground());
        RemoteAdConfigLoader.INSTANCE.run();
        // Waiting on the stored version shows the background fetch has finished and been saved.
        Backend.await(() -> "2".equals(stored("pref_remote_ad_config_version")));

        assertEquals(2, RemoteAdConfigLoader.INSTANCE.getRemoteDfpAdConfig().length);
        RemoteAdConfig.RemoteSponsorConfig[] sponsors = RemoteAdConfigLoader.INSTANCE.getRemoteSponsorConfig();
        assertEquals(2, sponsors.length);
        assertEquals("LaunchScreen", sponsors[0].getAppTarget());

        // StartupActivity.onAdLoad: the label goes below the ad
        TextView label = bindLaunchLabel();
        assertEquals("Presented by Magnolia Bank", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        // The label is placed below the ad view, whose id is R_AD.
        assertEquals(R_AD, ((RelativeLayout.LayoutParams) label.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
    }

    @Test
    public void configIsFetchedOnlyWhenTheServerVersionDiffersFromTheStoredOne() throws Exception {
        assertTrue(ServerManager.Instance.loadBackground());
        // Pre-storing version "2" makes it equal to the version this channel reports, so run
        // should fetch nothing.
        PreferencesManager.Instance.storeKeyValue(String.class, "ServerConfig", "pref_remote_ad_config_version", "2");
        RemoteAdConfigLoader.INSTANCE.run();
        // Gives any background work time to finish, then runs the main looper's pending tasks, so
        // the missing JSON is not simply a fetch still in progress.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored("pref_remote_ad_config_json"));

        // channel 2's server reports build 5: its config replaces the stored one
        Backend.target("2", "1");
        assertTrue(ServerManager.Instance.loadBackground());
        RemoteAdConfigLoader.INSTANCE.run();
        // Version "5" differs from the stored "2", so this time the config is fetched and stored.
        Backend.await(() -> "5".equals(stored("pref_remote_ad_config_version")));
        assertTrue(stored("pref_remote_ad_config_json").contains("/football_launch"));

        // its launch sponsorship is "None": no label
        assertEquals(View.GONE, bindLaunchLabel().getVisibility());
    }

    @Test
    public void theSideMenusSponsorHeaderShowsTheMenuSponsorLabelBesideItsAd() throws Exception {
        // the startup queue: server config, remote ad config, then the remote side menu
        assertTrue(ServerManager.Instance.loadBackground());
        RemoteAdConfigLoader.INSTANCE.run();
        Backend.await(() -> "2".equals(stored("pref_remote_ad_config_version")));
        // The side menu config is loaded only after the ad config is in place, matching the
        // startup order.
        StartupActivity.loadNavRemoteConfig();
        Backend.await(() -> PreferencesManager.Instance.retrieveValue(String.class, "app", NavMenuConfigLoader.PREF_SIDE_NAV_JSON, null) != null);

        // setup drives the activity through its creation and resume, and idling the main looper
        // then runs any posted work before the label is read.
        ActivityController<EventsMainActivity> controller = Robolectric.buildActivity(EventsMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView label = (TextView) controller.get().findViewById(R.id.txtSponsor);
        assertEquals("Menu presented by Delta Air", label.getText().toString());
        // In the side menu the label sits to the right of the ad's parent layout, not below it.
        assertEquals(R.id.adParentLayout, ((RelativeLayout.LayoutParams) label.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF]);
        // Shuts the activity down so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * Hand-set ids for the throwaway views built in bindLaunchLabel, used as the ids the label's
     * layout rule refers to.
     */
    private static final int R_AD = 1, R_LABEL = 2;

    /**
     * Builds a RelativeLayout holding a full-width ad view (-1 is MATCH_PARENT, -2 is
     * WRAP_CONTENT) and a label. It then lets RemoteSponsorManager set the launch label's text,
     * visibility and position from the loaded sponsor config, and returns the label for checking.
     */
    private TextView bindLaunchLabel() {
        RelativeLayout box = new RelativeLayout(mContext);
        LinearLayout ad = new LinearLayout(mContext);
        ad.setId(R_AD);
        TextView label = new TextView(mContext);
        label.setId(R_LABEL);
        box.addView(ad, new RelativeLayout.LayoutParams(-1, -2));
        box.addView(label, new RelativeLayout.LayoutParams(-2, -2));
        RemoteSponsorManager.INS.bindSponsorLabel(RemoteSponsorManager.LAUNCH, R_AD, R_LABEL, ad, label);
        return label;
    }

    /**
     * Reads a key from the ServerConfig preferences, returning null when it has never been stored.
     */
    private static String stored(String key) {
        return PreferencesManager.Instance.retrieveValue(String.class, "ServerConfig", key, null);
    }
}
