package com.melvoto.android.core.sal.user;

/**
 * Kinds of items a user keeps, stored as item_type in the user_feed table: the shows/events of
 * My Shows (My Planner) and the segments (groups) the user follows.
 */
public enum FavoriteType {
    MyShows(1),
    MyGroups(2);

    private final int mValue;

    FavoriteType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
