/*
 * Two enums whose toString returns a label string instead of the constant name, so LAUNCH prints
 * LaunchScreen and LEFT prints Left.
 */
package com.symenix.android.base.interfaces;

public interface RemoteAdHelper {
    enum AppTarget {
        LAUNCH("LaunchScreen"),
        MENU("Menu");
        String appTarget;
        AppTarget(String appTarget) {this.appTarget = appTarget;}
        @Override
        public String toString() {
            return appTarget;
        }
    }
    enum SponsorshipPos {
        NONE("None"),
        LEFT("Left"),
        RIGHT("Right"),
        TOP("Top"),
        BOTTOM("Bottom");
        String sponsorshipPos;
        SponsorshipPos(String sponsorshipPos){ this.sponsorshipPos = sponsorshipPos;}
        @Override
        public String toString() {
            return sponsorshipPos;
        }
    }
}
