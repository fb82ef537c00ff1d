package com.melvoto.android.core.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.fragment.GeoLocationPromptFragment;
import com.melvoto.android.core.fragment.NotificationPromptFragment;

/**
 * Onboarding prompt screen: the push notification prompt while it has not run (flag 1005), else
 * the location prompt (flag 1008). The prompt then moves on to the "nextintent" extra or the main
 * screen.
 */
public class GenericUserPromptActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithoutToolbar(R.layout.activity_generic_user_prompt);

        if (savedInstanceState == null) {
            NotificationPromptFragment prompt;
            if (Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported) && !RunOnce.NotificationsPrompt.hasRun()) {
                prompt = new NotificationPromptFragment();
            } else {
                prompt = new GeoLocationPromptFragment();
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, prompt).commit();
        }
    }

    @Override
    protected boolean supportAds() {
        return false;
    }

    @Override
    protected boolean monitorLiveScorecard() {
        return false;
    }
}
