package com.melvoto.android.core.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melvoto.android.core.bll.ExperienceManager;

/**
 * The Experience doors of the experience link: ticketpop://experience/upgrade opens the door its last
 * segment names (ExperienceManager), and this screen closes at once.
 */
public class ExperienceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyword = getIntent().getData().getLastPathSegment();
        ExperienceManager.INSTANCE.init();
        ExperienceManager.INSTANCE.launchUpgradeRequest(this, (keyword == null) ? "" : keyword);
        finish();
    }
}
