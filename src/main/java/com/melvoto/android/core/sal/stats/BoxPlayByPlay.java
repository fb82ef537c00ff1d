package com.melvoto.android.core.sal.stats;

import java.util.ArrayList;

/**
 * One page of a game's play-by-play, oldest first; the next page starts after the last PlayId.
 */
public class BoxPlayByPlay {
    public ArrayList<BoxPlayByPlayData> Data;
}
