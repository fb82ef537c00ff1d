/*
 * Fills one text view, line by line, with build facts and service URLs. Everything is read once in
 * onCreate, so values changed while the screen is open only appear after it is reopened.
 */
package com.melvoto.android.core.development;

import android.os.Bundle;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.ui.NavigationMenuHelperImpl;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;

/**
 * Developer screen (main menu action_development): the build and environment of the app and the
 * service URLs it talks to.
 */
public class DevelopmentActivity extends BaseActivity {

    /** The service URL keys shown: feed, config, user and client services. */
    private static final int[] SERVICE_KEYS = {ConfigValue.FeedSvcUrl, ConfigValue.ConfigSvcUrl, ConfigValue.UserSvcUrl, ConfigValue.ClientSvcUrl};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets the layout with an Up button, so the screen goes back to where it was opened
        // from.
        setContentViewWithUp(R.layout.activity_development);
        setTitle(R.string.development_title);

        CoreApplication app = CoreApplication.getInstance();
        StringBuilder info = new StringBuilder();
        info.append(getString(R.string.development_version, app.getAppVersionName())).append('\n');
        info.append(getString(R.string.development_environment,
                NavigationMenuHelperImpl.getEnvString(Config.Instance.getConfigIntVal(ConfigValue.AppEnvironment)))).append('\n');
        info.append(getString(R.string.development_channel, app.getChannelID(), app.getDestinationID())).append('\n');
        info.append(getString(R.string.development_scheme, app.getAppScheme())).append('\n');
        // Each line passes both the key number and its configured URL to the format string, in
        // array order. A null URL comes out as "null".
        for (int key : SERVICE_KEYS) {
            info.append(getString(R.string.development_service, key, Config.Instance.getConfigStrVal(key))).append('\n');
        }
        ((TextView) findViewById(R.id.developmentInfo)).setText(info.toString().trim());
    }
}
