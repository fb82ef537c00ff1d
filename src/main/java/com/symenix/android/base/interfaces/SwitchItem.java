package com.symenix.android.base.interfaces;

/**
 * One row of a switch list (see SwitchListAdapter).
 */
public class SwitchItem {
    /** 1 for a row with a switch; any other value is a group header. */
    public int type;
    /** Row label. */
    public String text;
    /** 1 on, 0 off, -1 switch disabled. */
    public int state;
    /** Value behind the row, such as the push tag the switch turns on and off. */
    public String strVal;

    public SwitchItem(int type, String text, int state, String strVal) {
        this.type = type;
        this.text = text;
        this.state = state;
        this.strVal = strVal;
    }
}
