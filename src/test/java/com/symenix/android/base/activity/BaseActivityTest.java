/*
 * Checks how BaseActivity maps fragment ids to ticketpop deep-link targets, on a subclass that
 * adds nothing, so only the base class's own behaviour runs.
 */
package com.symenix.android.base.activity;

import static org.junit.Assert.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class PlainActivity extends BaseActivity {
    }

    @Test
    public void fragmentIdsMapToTargets() {
        BaseActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        assertEquals("ticketpop://myplanner", activity.getTargetByFragmentId(BaseActivity.MY_PLANNER_LIST_FRAGMENT));
        assertEquals("ticketpop://eventfeedlist", activity.getTargetByFragmentId(BaseActivity.EVENT_FEED_LIST_FRAGMENT));
        assertEquals("ticketpop://schedule", activity.getTargetByFragmentId(BaseActivity.SPORTS_SCHEDULE_FRAGMENT));
        // An id with no mapped target gives null rather than a default.
        assertNull(activity.getTargetByFragmentId(BaseActivity.CUISINE_FRAGMENT));

        // Before setFragmentId there is no target; afterwards getTargetFromFragmentId maps the
        // stored id the same way getTargetByFragmentId does.
        assertNull(activity.getTargetFromFragmentId());
        activity.setFragmentId(BaseActivity.NAV_MENU_FRAGMENT);
        assertEquals("ticketpop://navmenu", activity.getTargetFromFragmentId());
    }
}
