package com.symenix.android.base.sal.auth;

/**
 * Request body for creating an account from an outside login. loginType 1 is Facebook, the same
 * type AuthManager.loginUser is given for a Facebook login.
 */
public class NewExternalUser {
    private int loginType;
    private String externalId;
    private String externalToken;

    public NewExternalUser(FacebookUser user) {
        loginType = 1;
        externalId = user.getId();
        externalToken = user.getAccessToken();
    }

    public String getExternalId() {
        return externalId;
    }
}
