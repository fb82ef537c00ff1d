/*
 * Holds one int array; unlike the planner config, its getter returns null unchanged.
 */
package com.symenix.android.events.config.fragment;

import com.symenix.android.base.config.BaseConfig;

public class GenericFeedList1FragmentConfig extends BaseConfig {

    private int[] feedGroupTypes;

    public int[] getFeedGroupTypes() {
        return feedGroupTypes;
    }
}
