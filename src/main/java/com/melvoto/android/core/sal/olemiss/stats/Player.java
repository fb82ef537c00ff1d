/*
 * Mutable row of one player in a stats section, filled through setters. Only the name and rowData
 * have getters, so the id, uniform and position stored here are not read back by this class.
 */
package com.melvoto.android.core.sal.olemiss.stats;

import java.util.ArrayList;

/**
 * One player of a player stats section, with the values of the section's columns in order.
 */
public class Player {
    private int playerId;
    private String uniform;
    private String playerPosition;
    private String playerName;
    private ArrayList<String> rowData;

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setUniform(String uniform) {
        this.uniform = uniform;
    }

    public void setPlayerPosition(String playerPosition) {
        this.playerPosition = playerPosition;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public ArrayList<String> getRowData() {
        return rowData;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in this
     * player's row.
     */
    public void setRowData(ArrayList<String> rowData) {
        this.rowData = rowData;
    }
}
