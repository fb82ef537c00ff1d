package com.melvoto.android.core.sal.olemiss.stats;

import java.util.ArrayList;

/**
 * One parsed player stats section: its players, column labels, column totals and title, with its
 * position among the sections.
 */
public class StatsPlayerValue {
    /** What a section holds; player stats sections hold player values. */
    public enum StatsPlayer {
        Values
    }

    private ArrayList<Player> data;
    private ArrayList<String> headerData;
    private ArrayList<Double> totalList;
    public String headerText;
    private int position;
    private StatsPlayer type;

    public StatsPlayerValue(ArrayList<Player> data, ArrayList<String> headerData, ArrayList<Double> totalList,
                            String headerText, int position, StatsPlayer type) {
        this.data = data;
        this.headerData = headerData;
        this.totalList = totalList;
        this.headerText = headerText;
        this.position = position;
        this.type = type;
    }

    public ArrayList<Player> getData() {
        return data;
    }

    public ArrayList<String> getHeaderData() {
        return headerData;
    }

    public ArrayList<Double> getTotalList() {
        return totalList;
    }
}
