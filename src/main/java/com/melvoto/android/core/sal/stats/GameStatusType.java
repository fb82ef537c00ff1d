package com.melvoto.android.core.sal.stats;

/**
 * Where a game stands: already played, being played now, or still to come. Screens pass it
 * between each other as its ordinal, so keep the order.
 */
public enum GameStatusType {
    PAST,
    CURRENT,
    FUTURE
}
