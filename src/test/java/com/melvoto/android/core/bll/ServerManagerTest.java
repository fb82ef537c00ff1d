/*
 * Checks the server config load against the test backend. A good response fills the base URLs, the
 * menu config version and values in the shared Config. A response without a base URL fails when
 * nothing was accepted before, and otherwise leaves the accepted copy in place. The cached copy
 * also serves while the server is down. A remote screen config file is checked to be parsed, saved
 * to preferences, and to give null when the file is unknown.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.*;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.config.activity.StartupActivityConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        // Target 1/1 gets a complete config response. The second test switches to 1/9, whose
        // response lacks a base URL.
        Backend.target("1", "1");
    }

    @Test
    public void loadKeepsTheBaseUrlsAndTheAppKeys() throws Exception {
        // loadBackground returns true once a config is available, and the getters below read what
        // it stored.
        assertTrue(ServerManager.Instance.loadBackground());
        assertEquals(mServer.baseUrl() + "/images", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl));
        assertEquals(mServer.baseUrl() + "/static", ServerManager.Instance.getConfigStr(ServerConfig.StaticImageBaseUrl));
        assertEquals(mServer.baseUrl() + "/es", ServerManager.Instance.getConfigStr(ServerConfig.ESBaseUrl));
        assertEquals("3", ServerManager.Instance.getMenuConfigVersion());
        // Values from the response also reach the separate Config class, not only ServerManager.
        assertEquals(mServer.baseUrl() + "/video/live.m3u8", Config.Instance.getConfigStrVal(ConfigValue.LiveVideoFeedUrl));
        assertEquals(30, Config.Instance.getConfigIntVal(ConfigValue.NativeAdBannerDisplaySec));
    }

    @Test
    public void responseLackingABaseUrlIsRefusedAndTheCacheServes() throws Exception {
        Backend.target("1", "9");
        // With no accepted config yet, the refused response makes the load return false.
        assertFalse(ServerManager.Instance.loadBackground());

        Backend.target("1", "1");
        assertTrue(ServerManager.Instance.loadBackground());
        String images = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl);

        // the refused response leaves the accepted one in place
        Backend.target("1", "9");
        // Now the load returns true, because the refused response falls back to the accepted
        // config and the image base URL is unchanged.
        assertTrue(ServerManager.Instance.loadBackground());
        assertEquals(images, ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl));

        // with the server down the cached copy serves
        Backend.target("1", "1");
        mServer.stop();
        // A stopped server also falls back to the cached config.
        assertTrue(ServerManager.Instance.loadBackground());
        assertEquals(images, ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl));
    }

    @Test
    public void remoteScreenConfigIsReturnedAndKept() throws Exception {
        assertTrue(ServerManager.Instance.loadBackground());
        // Fetches the named JSON file and parses it into the given class.
        StartupActivityConfig config = ServerManager.Instance.loadRemoteConfigFile("startup_activity_config.json", StartupActivityConfig.class);
        assertNotNull(config);
        // The raw file is also saved in preferences, with the file name as both the store and the
        // key.
        assertNotNull(PreferencesManager.Instance.retrieveValue(String.class, "startup_activity_config.json", "startup_activity_config.json", null));
        // An unknown file returns null rather than throwing.
        assertNull(ServerManager.Instance.loadRemoteConfigFile("missing.json", StartupActivityConfig.class));
    }
}
