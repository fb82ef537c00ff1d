package com.melvoto.android.core.sal.rewards;

/**
 * The user's rewards account as the rewards server returns it: the points the user can spend.
 */
public class Account {
    private int points;

    public int getPoints() {
        return points;
    }
}
