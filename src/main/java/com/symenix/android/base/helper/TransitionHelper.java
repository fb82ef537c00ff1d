package com.symenix.android.base.helper;

import android.app.Activity;

import com.symenix.android.base.R;

/**
 * Slide animations between activities. Call right after startActivity or finish, which is when
 * overridePendingTransition takes effect.
 */
public enum TransitionHelper {
    Instance;

    /**
     * Forward navigation: the new screen comes in from the right and the old one leaves to the
     * left.
     */
    public void activitySlideRightToLeft(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        }
    }

    /**
     * Back navigation: the previous screen comes in from the left and the closing one leaves to the
     * right.
     */
    public void activitySlideLeftToRight(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
        }
    }
}
