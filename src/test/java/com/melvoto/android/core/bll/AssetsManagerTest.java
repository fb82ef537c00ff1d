/*
 * Checks against the test backend that the JUnit rule starts that channel assets load only once
 * someone is logged in. After that, an asset can be looked up by its type alone, or by its type
 * and label.
 */
package com.melvoto.android.core.bll;

import static com.melvoto.android.core.Backend.call;
import static org.junit.Assert.*;

import com.melvoto.android.core.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        // Every test here points the backend at the same target pair, and the asset paths asserted
        // below come from that target's response.
        Backend.target("1", "1");
    }

    @Test
    public void assetsOfTheChannelAfterLogin() throws Exception {
        // the startup and get-started screens load them only once someone is logged in
        assertNotEquals(0, call(l -> AssetsManager.getInstance().getAssetsFromApi(l)));

        // This is the anonymous login the first fetch lacked. Once it succeeds, the same fetch
        // returns 0.
        assertEquals(0, call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        assertEquals(0, call(l -> AssetsManager.getInstance().getAssetsFromApi(l)));
        assertEquals("assets/landing_background.png", AssetsManager.getInstance().getAnAssetImageByType("Loading_Landing_Image"));
        assertEquals("assets/menu_planner.png", AssetsManager.getInstance().getAssetImagePathByType("Menu_Icon", "MY PLANNER"));
        // another channel's icon is not this app's
        assertNull(AssetsManager.getInstance().getAssetImagePathByType("Menu_Icon", "Scores"));
    }
}
