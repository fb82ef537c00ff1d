/*
 * Checks that each loadAppConfig call lays its values over what Config.Instance already holds: a
 * "1" reads as true, a non-numeric text reads as integer 0, and a later load of "false" turns the
 * same boolean back off.
 */
package com.symenix.android.base.config;

import static org.junit.Assert.*;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void serverValuesLayOverAndNullKeepsTheSetting() {
        SparseArray<String> app = new SparseArray<String>();
        app.put(501, "1");
        app.put(510, "tall");
        // A null entry must leave the scheme already held in place rather than clear it.
        app.put(ConfigValue.AppScheme, null);
        Config.Instance.loadAppConfig(app);
        assertTrue(Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported));
        assertEquals(0, Config.Instance.getConfigIntVal(ConfigValue.FeedBlockImageHeight));
        assertEquals("ticketpop", Config.Instance.getConfigStrVal(ConfigValue.AppScheme));

        app = new SparseArray<String>();
        app.put(501, "false");
        Config.Instance.loadAppConfig(app);
        assertFalse(Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported));
    }
}
