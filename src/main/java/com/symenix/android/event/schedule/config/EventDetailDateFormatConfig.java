/*
 * Carries date-format strings, separators and two display flags for event details, read through
 * getters only; nothing in the class assigns the fields beyond their initializers.
 */
package com.symenix.android.event.schedule.config;

public class EventDetailDateFormatConfig {

    /**
     * These three have no initializer, so their getters return null until set, while the event
     * variants below start as empty strings.
     */
    private String format1;
    private String format2;
    private String separator;

    // Custom date formats for events.
    private String eventFormat1 = "";
    private String eventFormat2 = "";
    private String eventSeperator = "";

    private boolean isShowEndTime = false;
    private boolean isOldApp = false;

    public String getFormat1(){
        return format1;
    }

    public String getFormat2(){
        return format2;
    }

    public String getSeparator() { return separator; }


    public boolean getIsShowEndTime() { return isShowEndTime; }

    public boolean getIsOldApp() { return isOldApp; }

    public String getEventFormat1(){
        return eventFormat1;
    }

    public String getEventFormat2(){
        return eventFormat2;
    }

    public String getEventSeperator() { return eventSeperator; }

}
