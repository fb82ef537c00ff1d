package com.melvoto.android.core.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.BoxScoreFragment;

/**
 * A game's details, opened from a schedule row or a scoreboard card with the game
 * ({@link BoxScoreFragment#EXTRA_GAME_DATA}) or its id ({@link BoxScoreFragment#EXTRA_GAME_ID}).
 * BoxScoreFragment reads them from this activity's intent and draws its own header with the
 * close button, so there is no toolbar.
 */
public class BoxScoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithoutToolbar(R.layout.activity_box_score);
        // The close button of the fragment leaves with the matching slide down.
        overridePendingTransition(R.anim.up_from_bottom, R.anim.stay);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new BoxScoreFragment()).commit();
        }
    }
}
