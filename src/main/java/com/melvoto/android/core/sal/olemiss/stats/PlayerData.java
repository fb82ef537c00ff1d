package com.melvoto.android.core.sal.olemiss.stats;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Player stats of a game. stats[0] maps each section key (e.g. "passing") to its list of players
 * ({playerId, uniform, playerPosition, playerName, statsValue:{column: value}}); statsRows maps each
 * section key to its column labels (the entry named like the section is the section title);
 * sortOrder and sectionSortOrder give the section order and hasTotal tells which sections get a
 * total row. The map types are fixed so Gson builds maps the screen can cast.
 */
public class PlayerData extends StatsData {
    private ArrayList<LinkedHashMap<String, Object>> stats;
    private LinkedTreeMap<String, Object> statsRows;
    private LinkedHashMap<String, Object> sortOrder;
    private ArrayList<String> sectionSortOrder;
    private LinkedTreeMap<String, Boolean> hasTotal;

    public ArrayList<LinkedHashMap<String, Object>> getStats() {
        return stats;
    }

    public LinkedTreeMap<String, Object> getStatsRows() {
        return statsRows;
    }

    public LinkedHashMap<String, Object> getSortOrder() {
        return sortOrder;
    }

    public ArrayList<String> getSectionSortOrder() {
        return sectionSortOrder;
    }

    public LinkedTreeMap<String, Boolean> getHasTotal() {
        return hasTotal;
    }
}
