package com.melvoto.android.core.ui;

import android.content.Intent;

import com.melvoto.android.core.sal.stats.GameStatusType;

/**
 * Reads the game a screen is laid out for from its intent: "gameId" and "gameStatusType", the
 * status as its GameStatusType ordinal.
 */
public final class GameLayoutHelper {

    public static final String EXTRA_GAME_STATUS_TYPE = "gameStatusType";

    private GameLayoutHelper() {
    }

    /**
     * @return the status the intent carries, or null when it carries none or an unknown ordinal
     */
    public static GameStatusType getGameStatusFromIntent(Intent intent) {
        int ordinal = (intent == null) ? -1 : intent.getIntExtra(EXTRA_GAME_STATUS_TYPE, -1);
        GameStatusType[] values = GameStatusType.values();
        return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : null;
    }
}
