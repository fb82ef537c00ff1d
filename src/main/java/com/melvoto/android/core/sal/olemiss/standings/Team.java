package com.melvoto.android.core.sal.olemiss.standings;

/**
 * One team row of the standings: its conference record (Conf) and overall record (All), e.g.
 * "5-1" and "10-2".
 */
public class Team extends SectionHeaderData {
    private String TeamName;
    private String Conf;
    private String All;

    public String getTeamName() {
        return TeamName;
    }

    public String getConf() {
        return Conf;
    }

    public String getAll() {
        return All;
    }
}
