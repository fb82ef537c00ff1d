// Stand-in for the Experience ticketing/purchase SDK (not public): opens no door, nothing is bought or entitled.
package com.experience.android.model;

/** Which Experience site and app the doors belong to; the stand-in keeps none of it. */
public class ExpappConfig {

    public ExpappConfig(String subDomain, String appId, String appName, String appSource) {
    }
}
