/*
 * Holds main-screen options: optional options-menu intent strings, three int arrays returned
 * exactly as stored, and a tab-view flag, all null or false by default.
 */
package com.melvoto.android.core.config.activity;

public class MainActivityConfig extends ActivityBaseConfig {
    private boolean noForkTabView = false;

    private String[] optionsMenuIntents = null;
    private int[] spinnerFragmentShow = null;
    private int[] scoreBoardShow = null;
    private int[] networkRibbonFragmentShow = null;

    public boolean hasOptionsMenu() {
        return (optionsMenuIntents != null && optionsMenuIntents.length > 0);
    }

    /**
     * Returns null instead of throwing when the array is null or location is at or past its
     * length. For example, a location of 3 on a two-entry array gives null.
     */
    public String getOptionsMenuIntent(int location) {
        return (optionsMenuIntents != null && optionsMenuIntents.length > location) ? optionsMenuIntents[location] : null;
    }

    public int[] getSpinnerFragmentShow() {
        return spinnerFragmentShow;
    }

    public int[] getScoreBoardShow() {
        return scoreBoardShow;
    }

    public boolean isNoForkTabView() {return noForkTabView;}

    public int[] getNetworkRibbonFragmentShow() {
        return networkRibbonFragmentShow;
    }
}
