// Stand-in for the Experience ticketing/purchase SDK (not public): opens no door, nothing is bought or entitled.
package com.experience.android.model;

/** The signed-in fan's details, prefilled into a door. */
public class UserInfo {

    private String mName;
    private String mEmail;
    private String mPhone;

    public void setName(String name) {
        mName = name;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }
}
