// Stand-in for the Experience ticketing/purchase SDK (not public): opens no door, nothing is bought or entitled.
package com.experience.android.model;

/** The signed-in fan's details, which a door would prefill; the stand-in keeps none. */
public class UserInfo {

    public void setName(String name) {
    }

    public void setEmail(String email) {
    }

    public void setPhone(String phone) {
    }
}
