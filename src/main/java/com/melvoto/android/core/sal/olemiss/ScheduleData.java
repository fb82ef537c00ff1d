package com.melvoto.android.core.sal.olemiss;

/**
 * Reply of a schedule endpoint.
 */
public class ScheduleData {
    private Schedule Schedule;

    public Schedule getSchedule() {
        return Schedule;
    }
}
