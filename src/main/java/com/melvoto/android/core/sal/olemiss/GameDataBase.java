package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;

/**
 * Id and start time shared by the game records of the stats server.
 */
public class GameDataBase implements Serializable {
    private int Id;
    private String StartTime;

    public int getId() {
        return Id;
    }

    public String getStartTime() {
        return StartTime;
    }
}
