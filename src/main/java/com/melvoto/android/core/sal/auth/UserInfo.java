package com.melvoto.android.core.sal.auth;

/**
 * The profile of the logged-in user as the auth server returns it; any field may be null.
 */
public class UserInfo {
    public String email;
    public String firstName;
    public String lastName;
    public String phone;
}
