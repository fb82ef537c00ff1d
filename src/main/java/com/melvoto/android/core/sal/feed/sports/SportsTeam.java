package com.melvoto.android.core.sal.feed.sports;

import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

/**
 * A team of the sports team list. color is the team colour as hex ("#RRGGBB" or "RRGGBB") used
 * for the bars of the team's screens.
 */
public class SportsTeam extends FeedBlockDataEx {
    private String color;

    public String getColor() {
        return color;
    }
}
