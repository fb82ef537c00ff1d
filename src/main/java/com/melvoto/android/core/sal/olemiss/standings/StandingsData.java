package com.melvoto.android.core.sal.olemiss.standings;

import java.util.ArrayList;

/**
 * One conference of the standings reply, with its divisions.
 */
public class StandingsData extends SectionHeaderData {
    private String Conference;
    private ArrayList<Division> Divisions;

    public String getConference() {
        return Conference;
    }

    public ArrayList<Division> getDivisions() {
        return Divisions;
    }
}
