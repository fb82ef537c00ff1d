package com.melvoto.android.core.sal.olemiss.stats;

/**
 * Base of the stats replies that the box score screens load.
 */
public class StatsData {
}
