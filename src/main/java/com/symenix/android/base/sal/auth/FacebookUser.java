package com.symenix.android.base.sal.auth;

/**
 * The Facebook account a new user signs up with: the Facebook user id and its access token.
 */
public class FacebookUser {
    private String id;
    private String accessToken;

    public FacebookUser(String id, String accessToken) {
        this.id = id;
        this.accessToken = accessToken;
    }

    public String getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
