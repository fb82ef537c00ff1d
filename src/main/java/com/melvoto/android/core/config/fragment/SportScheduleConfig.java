/*
 * Supplies the schedule date pattern, by default "MMM dd", for example "Mar 05".
 */
package com.melvoto.android.core.config.fragment;

public class SportScheduleConfig
{
    private String dateFormate = "MMM dd";

    public String getDateFormate() { return dateFormate; }
}
