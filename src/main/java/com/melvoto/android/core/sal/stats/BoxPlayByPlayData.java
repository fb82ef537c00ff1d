package com.melvoto.android.core.sal.stats;

/**
 * One play: its id, game clock, description and the score after it.
 */
public class BoxPlayByPlayData {
    public int PlayId;
    public String Time;
    public String PlayText;
    public String Score;
}
