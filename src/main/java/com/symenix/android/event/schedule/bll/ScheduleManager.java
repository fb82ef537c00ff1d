/*
 * Holds a getCategories method whose body is empty and does nothing.
 */
package com.symenix.android.event.schedule.bll;

public class ScheduleManager {

    public void getCategories() {

    }

}
