package com.melvoto.android.core.sal.stats;

import com.melvoto.android.core.sal.olemiss.GameData;

/**
 * Reply of the v3 schedule and scoreboard requests. Data holds the games in its Games list; when
 * that list is empty Data itself describes the one game.
 */
public class GameDataBaseV3 {
    private boolean IsSuccess;
    private GameData Data;

    public boolean isSuccess() {
        return IsSuccess;
    }

    public GameData getData() {
        return Data;
    }
}
