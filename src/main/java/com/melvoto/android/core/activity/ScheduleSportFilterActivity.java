package com.melvoto.android.core.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.ScheduleSportFilterFragment;

/**
 * The schedule's sport filter, opened for a result by SportScheduleFragment with the position
 * picked last ("extra_position"). ScheduleSportFilterFragment hides the toolbar, shows its own
 * title bar and returns the pick ("extra_selected_category", "extra_position",
 * "extra_selected_sport").
 */
public class ScheduleSportFilterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_sport_filter);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ScheduleSportFilterFragment()).commit();
        }
    }
}
