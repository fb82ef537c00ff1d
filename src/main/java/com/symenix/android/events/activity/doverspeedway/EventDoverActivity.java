package com.symenix.android.events.activity.doverspeedway;

import com.symenix.android.events.activity.cuisine.EventActivity;

/**
 * Event detail of the Dover speedway schedule (schedule list type 8). The list opens it with the
 * event ids ("data"), the tapped position ("data2") and the group types ("data3") and no
 * "showNewEventDetail", so its pages are the classic EventFragment.
 */
public class EventDoverActivity extends EventActivity {
}
