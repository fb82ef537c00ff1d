package com.melvoto.android.core.bll.olemiss;

/**
 * Keeps the live scoreboard of the user's sports.
 */
public enum ScoreBoardManager {
    Instance;

    /**
     * A game's state; the value is the state's name as the stats server sends it, and the
     * ordinal is the row type of a schedule list.
     */
    public enum GameStatus {
        PAST("PAST"), CURRENT("CURRENT"), FUTURE("FUTURE");

        private final String mValue;

        GameStatus(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
