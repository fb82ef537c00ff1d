package com.symenix.android.base.config;

import static org.junit.Assert.*;

import android.util.SparseArray;

import com.symenix.android.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void valuesByKeyAndType() {
        assertEquals("ticketpop", Config.Instance.getConfigStrVal(ConfigValue.AppScheme));
        assertEquals(4, Config.Instance.getConfigIntVal(ConfigValue.AppEnvironment));
        assertFalse(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported));
        // a key the settings do not name
        assertNull(Config.Instance.getConfigStrVal(ConfigValue.TwitterConsumerKey));
        assertEquals(0, Config.Instance.getConfigIntVal(ConfigValue.TwitterConsumerKey));
        assertFalse(Config.Instance.getConfigBoolVal(ConfigValue.TwitterConsumerKey));
    }

    @Test
    public void serverValuesLayOverAndNullKeepsTheSetting() {
        SparseArray<String> app = new SparseArray<String>();
        app.put(501, "1");
        app.put(510, "tall");
        app.put(ConfigValue.AppScheme, null);
        Config.Instance.loadAppConfig(app);
        assertTrue(Config.Instance.getConfigBoolVal(501));
        assertEquals(0, Config.Instance.getConfigIntVal(510));
        assertEquals("ticketpop", Config.Instance.getConfigStrVal(ConfigValue.AppScheme));

        app = new SparseArray<String>();
        app.put(501, "false");
        Config.Instance.loadAppConfig(app);
        assertFalse(Config.Instance.getConfigBoolVal(501));
    }

    static class AppSettings extends BaseConfig {
        String AppScheme;
        int AppEnvironment;
    }

    @Test
    public void loaderParsesRawIntoClass() {
        AppSettings settings = ConfigLoader.getConfigObject(RuntimeEnvironment.getApplication(), R.raw.app_config, AppSettings.class);
        assertEquals("ticketpop", settings.AppScheme);
        assertEquals(4, settings.AppEnvironment);
        // a missing resource or one that is not JSON of the class gives null
        assertNull(ConfigLoader.getConfigObject(RuntimeEnvironment.getApplication(), 0, AppSettings.class));
        assertNull(ConfigLoader.getConfigObject(RuntimeEnvironment.getApplication(), R.layout.group_header, AppSettings.class));
    }
}
