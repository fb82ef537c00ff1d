package com.melvoto.android.core.sal.olemiss.standings;

import java.util.ArrayList;

/**
 * One division of a conference, with its teams.
 */
public class Division extends SectionHeaderData {
    private String DivisionName;
    private ArrayList<Team> Teams;

    public String getDivisionName() {
        return DivisionName;
    }

    public ArrayList<Team> getTeams() {
        return Teams;
    }
}
