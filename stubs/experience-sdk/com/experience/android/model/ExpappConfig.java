// Stand-in for the Experience ticketing/purchase SDK (not public): opens no door, nothing is bought or entitled.
package com.experience.android.model;

/** Which Experience site and app the doors belong to. */
public class ExpappConfig {

    private final String mSubDomain;
    private final String mAppId;
    private final String mAppName;
    private final String mAppSource;

    public ExpappConfig(String subDomain, String appId, String appName, String appSource) {
        mSubDomain = subDomain;
        mAppId = appId;
        mAppName = appName;
        mAppSource = appSource;
    }

    public String getSubDomain() {
        return mSubDomain;
    }

    public String getAppId() {
        return mAppId;
    }
}
