package com.melvoto.android.core.sal.stats;

/**
 * The kinds of stats-server data the stats loaders fetch: a sport's schedule, its standings and
 * a game's player stats.
 */
public enum StatsRequestType {
    ScheduleOlemiss,
    StandingsSports,
    CollegePlayer
}
