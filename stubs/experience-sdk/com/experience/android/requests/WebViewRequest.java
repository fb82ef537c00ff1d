// Stand-in for the Experience ticketing/purchase SDK (not public): opens no door, nothing is bought or entitled.
package com.experience.android.requests;

/** A door (web flow) of the Experience site, named by its path. */
public abstract class WebViewRequest {

    private final String mDoor;

    protected WebViewRequest(String door) {
        mDoor = door;
    }

    public String getDoor() {
        return mDoor;
    }
}
