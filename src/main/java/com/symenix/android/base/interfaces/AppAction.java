/*
 * Integer codes for social and segment actions, each one distinct and numbered 1 through 8.
 */
package com.symenix.android.base.interfaces;

public interface AppAction {
    int FB_LIKE = 1;
    int FB_COMMENT = 2;
    int TWITTER_RETWEET = 3;
    int TWITTER_REPLY = 4;
    int TWITTER_STAR = 5;
    int INSTAGRAM_FAVORITE = 6;
    int SEGMENT_SUBSCRIBE = 7;
    int SEGMENT_UNSUBSCRIBE = 8;
}
