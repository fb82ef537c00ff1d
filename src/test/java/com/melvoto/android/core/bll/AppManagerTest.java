/*
 * Loads the update info through AppManager for several app release codes and checks whether a
 * mandatory or optional update results, along with its code, message and store link.
 * Backend.target chooses the served release data: 1/2 in setUp, and channel 2 in the second test.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.*;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.sal.app.AppUpdateInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        // destination 1/2: latest critical release 1, latest optional release 2
        Backend.target("1", "2");
    }

    @Test
    public void releaseCodesAboveTheAppsGiveUpdates() throws Exception {
        // The argument is the app's own release code; at 0, both the critical release 1 and the
        // optional release 2 lie above it.
        AppManager.Instance.loadUpgradeInfo(0);
        assertTrue(AppManager.Instance.hasMandatoryUpdate());
        AppUpdateInfo mandatory = AppManager.Instance.getMandatoryUpdate();
        assertEquals(AppUpdateInfo.UpdateType.MANDATORY, mandatory.getUpdateType());
        assertEquals(1, mandatory.getVersionCode());
        assertTrue(mandatory.getUpgradeMessage().contains("required"));
        // The store link points at the Play Store page.
        assertTrue(mandatory.getUpgradeUrl().startsWith("https://play.google.com/"));
        assertEquals(2, AppManager.Instance.getOptionalUpdate().getVersionCode());

        // At 1 the critical release is no longer above the app's, and only the optional 2 remains.
        AppManager.Instance.loadUpgradeInfo(1);
        assertFalse(AppManager.Instance.hasMandatoryUpdate());
        assertTrue(AppManager.Instance.hasOptionalUpdate());
        assertEquals(AppUpdateInfo.UpdateType.OPTIONAL, AppManager.Instance.getOptionalUpdate().getUpdateType());
        // an optional update is offered once
        assertTrue(AppManager.Instance.shouldShowOptionalUpdate());
        assertFalse(AppManager.Instance.shouldShowOptionalUpdate());

        // At 2 neither release is above the app's, so no update is given.
        AppManager.Instance.loadUpgradeInfo(2);
        assertFalse(AppManager.Instance.hasMandatoryUpdate());
        assertFalse(AppManager.Instance.hasOptionalUpdate());
    }

    @Test
    public void releaseWithoutAppInfoHasNoMessage() throws Exception {
        // channel 2 has no info for release 1: the screen shows its own message and the store page
        Backend.target("2", "1");
        AppManager.Instance.loadUpgradeInfo(0);
        AppUpdateInfo mandatory = AppManager.Instance.getMandatoryUpdate();
        assertEquals(1, mandatory.getVersionCode());
        // With no info for the release, both the message and the link come back null.
        assertNull(mandatory.getUpgradeMessage());
        assertNull(mandatory.getUpgradeUrl());
    }
}
