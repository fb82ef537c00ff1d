package com.melvoto.android.core.sal.olemiss;

import java.util.ArrayList;

/**
 * Payload of the v2 scoreboard: the games to show.
 */
public class Data {
    private ArrayList<Games> Games;

    public ArrayList<Games> getGames() {
        return Games;
    }
}
