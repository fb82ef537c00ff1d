package com.melvoto.android.core.sal.user;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Reply carrying the ids of the items a user keeps, one list per FavoriteType, and the segment
 * blocks the user hid.
 */
public class UserFavorites extends ServiceResponse {
    private int[] myShows;
    private int[] myGroups;
    private int[] hiddenSegments;

    /** The ids kept under the given type, or null when the reply has none. */
    public int[] getIds(FavoriteType type) {
        return type == FavoriteType.MyGroups ? myGroups : myShows;
    }

    /** The ids of the segment blocks the user hid, or null when the reply has none. */
    public int[] getHiddenSegments() {
        return hiddenSegments;
    }
}
