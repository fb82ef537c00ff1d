package com.symenix.android.event.schedule.iface;

import android.content.Intent;

/**
 * Implementers start or route the Intent built for the clicked event.
 */
public interface EventlistHost {
    /**
     *  Called when an item in the list is clicked
     * @param intent Intent object that launches the corresponding action
     */
    void onEventClicked(Intent intent);
}
