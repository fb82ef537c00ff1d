/*
 * Holds two sport-detail settings: whether a sponsor image is required (false by default) and a
 * home logo image resource id kept as a string.
 */
package com.melvoto.android.core.config.fragment;

import com.symenix.android.base.config.BaseConfig;

public class SportDetailConfig extends BaseConfig{
    private boolean sponserImageRequired = false;
    private String homeLogoImageResourceId;

    public boolean isSponserImageRequired(){
        return sponserImageRequired;
    }

    public String getHomeLogoImageResourceId(){
        return homeLogoImageResourceId;
    }
}
