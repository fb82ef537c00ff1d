package com.melvoto.android.core.sal.olemiss.stats;

import java.util.ArrayList;

/**
 * One player stats section laid out for the horizontal list: the header column (player names),
 * the section title, and one column of cell texts per stat.
 */
public class StatsPlayerRecyclerBean {
    private boolean hasTotal;
    private ArrayList<String> header;
    private String headerName;
    private ArrayList<ArrayList<String>> data;

    public boolean isHasTotal() {
        return hasTotal;
    }

    public void setHasTotal(boolean hasTotal) {
        this.hasTotal = hasTotal;
    }

    public ArrayList<String> getHeader() {
        return header;
    }

    public void setHeader(ArrayList<String> header) {
        this.header = header;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public ArrayList<ArrayList<String>> getData() {
        return data;
    }

    public void setData(ArrayList<ArrayList<String>> data) {
        this.data = data;
    }
}
