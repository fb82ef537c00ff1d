package com.melvoto.android.core.sal.auth;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Reply of the auth server's login calls (login, anonymous login, new user): the user's id, the
 * token its authenticated calls carry and, for a registered user, the profile.
 */
public class LoginResponse extends ServiceResponse {
    public LoginData data;

    public static class LoginData {
        public String userId;
        public String token;
        public UserInfo user;
    }
}
