package com.melvoto.android.core.sal.olemiss;

/**
 * Reply of the v2 scoreboard request.
 */
public class GameScoreList {
    private boolean IsSuccess;
    private Data Data;

    public boolean getIsSuccess() {
        return IsSuccess;
    }

    public Data getData() {
        return Data;
    }
}
