package com.symenix.android.events.fragment.cuisine;

import com.symenix.android.events.fragment.MyPlannerListFragment;

/**
 * My Planner of the Winter Wonderland schedule (fragment id 20, host myplannerwinter, where that
 * schedule's planner prompt leads): the planned events as MyPlannerListFragment lists them.
 */
public class MyPlannerFragmentWinter extends MyPlannerListFragment {
}
