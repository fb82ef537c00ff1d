/*
 * Runs sharing and the Twitter and Instagram actions on feed posts. Each Twitter action goes
 * through tweet. With a stored Twitter token, tweet posts the action to the auth server; without
 * one, it keeps the action as the single pending one and opens the authorization page in the
 * browser. processTwitterCallback stores the returned token and replays that action.
 * likeOnInstagram and processInstagramCallback do the same for a like with the Instagram token.
 * Tokens persist in the Social preferences file, and send posts without waiting. The pending
 * action and the pending like live only in fields of this singleton.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;

import java.net.MalformedURLException;

/**
 * Sharing and the social actions on feed posts. Twitter goes through the auth server
 * (AuthSvcUrl), which holds the user's Twitter authorization; Instagram through its own OAuth and
 * API URLs (keys 105, 106, client id 25). Without an authorization the action waits while the
 * browser gets one, and runs when the browser comes back to the callback URL.
 */
public enum SocialManager {
    Instance;

    /**
     * A Facebook step a screen has asked for or has pending.
     */
    public enum FacebookOperation {
        None,
        Login,
        Like
    }

    private static final String TAG = "SOCIAL_MGR";
    private static final String PREF_FILE = "Social";
    /**
     * A null value under either key means no authorization is held.
     */
    private static final String PREF_TWITTER_TOKEN = "twitter_token";
    private static final String PREF_INSTAGRAM_TOKEN = "instagram_token";

    /**
     * At most one Twitter action waits for authorization; another action started without a token
     * replaces it.
     */
    private TwitterAction mPendingTweetAction;
    /**
     * Media id of the like waiting for Instagram authorization, replaced the same way.
     */
    private String mPendingInstagramLike;

    /**
     * Offers the text to the apps that share, with the subject as the chooser's title.
     */
    public void shareText(Activity activity, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks the user to pick an app each time, titled with the subject.
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public void retweet(Activity activity, String callbackUrl, long tweetId) {
        // The name is the path under the auth server's /social/twitter/; for example, retweet
        // posts to AuthSvcUrl plus /social/twitter/retweet. A retweet carries no status text.
        tweet(activity, callbackUrl, new TwitterAction("retweet", tweetId, null));
    }

    public void replyToTweet(Activity activity, String callbackUrl, long tweetId, String status) {
        tweet(activity, callbackUrl, new TwitterAction("reply", tweetId, status));
    }

    public void addTweetToFavs(Activity activity, String callbackUrl, long tweetId) {
        tweet(activity, callbackUrl, new TwitterAction("favorite", tweetId, null));
    }

    /**
     * The browser's return from the Twitter authorization: keeps the token and runs the waiting action.
     */
    public void processTwitterCallback(Activity activity, String callbackUrl, Uri uri) {
        // An absent or empty token query parameter counts as a refusal and drops the waiting
        // action.
        String token = uri.getQueryParameter("token");
        if (TextUtils.isEmpty(token)) {
            Logger.e(TAG, "Twitter authorization refused");
            mPendingTweetAction = null;
            return;
        }
        PreferencesManager.Instance.storeKeyValue(String.class, PREF_FILE, PREF_TWITTER_TOKEN, token);
        // Taken and cleared before the replay, so the action runs once, now with the token just
        // stored.
        TwitterAction action = mPendingTweetAction;
        mPendingTweetAction = null;
        if (action != null) {
            tweet(activity, callbackUrl, action);
        }
    }

    public void likeOnInstagram(Activity activity, String callbackUrl, String mediaId) {
        String token = PreferencesManager.Instance.retrieveValue(String.class, PREF_FILE, PREF_INSTAGRAM_TOKEN, null);
        // Both Instagram URLs are needed. Without them the like is only logged, and the media id
        // is not kept.
        if (TextUtils.isEmpty(Config.Instance.getConfigStrVal(ConfigValue.InstagramAuthUrl)) || TextUtils.isEmpty(Config.Instance.getConfigStrVal(ConfigValue.InstagramApiUrl))) {
            Logger.e(TAG, "Instagram is not configured for this app.");
        } else if (token == null) {
            mPendingInstagramLike = mediaId;
            // response_type=token asks Instagram to return the token in the callback URL's
            // fragment, which processInstagramCallback reads.
            authorize(activity, Uri.parse(Config.Instance.getConfigStrVal(ConfigValue.InstagramAuthUrl)).buildUpon()
                    .appendQueryParameter("client_id", Config.Instance.getConfigStrVal(ConfigValue.InstagramClientID))
                    .appendQueryParameter("redirect_uri", callbackUrl)
                    .appendQueryParameter("response_type", "token").build());
        } else {
            // Builds the API URL plus /media/<mediaId>/likes with the token as the access_token
            // query parameter; the post has no body.
            String url = Uri.parse(Config.Instance.getConfigStrVal(ConfigValue.InstagramApiUrl)).buildUpon().appendPath("media").appendPath(mediaId)
                    .appendPath("likes").appendQueryParameter("access_token", token).build().toString();
            send(url, null, PREF_INSTAGRAM_TOKEN);
        }
    }

    /**
     * The browser's return from the Instagram authorization, the token in the fragment
     * (#access_token=...): keeps it and runs the waiting like.
     */
    public void processInstagramCallback(Activity activity, String callbackUrl, Uri uri) {
        String fragment = uri.getFragment();
        // Only a fragment starting with access_token= counts, and everything after that prefix is
        // kept, so access_token=abc gives abc.
        String token = (fragment != null && fragment.startsWith("access_token=")) ? fragment.substring("access_token=".length()) : null;
        if (TextUtils.isEmpty(token)) {
            Logger.e(TAG, "Instagram authorization refused");
            mPendingInstagramLike = null;
            return;
        }
        PreferencesManager.Instance.storeKeyValue(String.class, PREF_FILE, PREF_INSTAGRAM_TOKEN, token);
        // Cleared before the replay; the token is stored by then, so the like is posted rather
        // than sent back to authorization.
        String mediaId = mPendingInstagramLike;
        mPendingInstagramLike = null;
        if (mediaId != null) {
            likeOnInstagram(activity, callbackUrl, mediaId);
        }
    }

    private void tweet(Activity activity, String callbackUrl, TwitterAction action) {
        String token = PreferencesManager.Instance.retrieveValue(String.class, PREF_FILE, PREF_TWITTER_TOKEN, null);
        String baseUrl = Config.Instance.getConfigStrVal(ConfigValue.AuthSvcUrl) + "/social/twitter/";
        if (token == null) {
            mPendingTweetAction = action;
            authorize(activity, Uri.parse(baseUrl + "authorize").buildUpon().appendQueryParameter("callback", callbackUrl).build());
        } else {
            // The token travels in the request body along with the tweet id and status.
            action.token = token;
            send(baseUrl + action.action, action, PREF_TWITTER_TOKEN);
        }
    }

    /**
     * Opens the authorization page. With no browser, only the error is logged, and the action
     * stays pending.
     */
    private void authorize(Activity activity, Uri uri) {
        Logger.d(TAG, "Authorizing at " + uri);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "Error: no browser for the authorization");
        }
    }

    /**
     * Posts the action; a refused authorization (HTTP 401) is forgotten, so the next try asks again.
     */
    private void send(final String url, TwitterAction body, final String tokenPref) {
        // The post runs through Volley without waiting; its listeners run later, and a success is
        // only logged.
        try {
            ServiceHelper.logServerRequest(TAG, url, false, true, null, null);
            ServiceHelper.invokePostAPI(url, false, TwitterAction.class, body, ServiceResponse.class, new Response.Listener<ServiceResponse>() {
                @Override
                public void onResponse(ServiceResponse rsp) {
                    Logger.d(TAG, "Done: " + url);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorInfo info = ServiceHelper.getErrorInfo(error);
                    Logger.e(TAG, String.format("Error %s: %s", url, info));
                    // Only a 401 clears the token. Errors without a network response, such as
                    // timeouts, keep it.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        PreferencesManager.Instance.storeKeyValue(String.class, PREF_FILE, tokenPref, null);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * A Twitter action and, as its body, the tweet, the reply text and the user's authorization.
     */
    private static class TwitterAction {
        /**
         * Marked transient, so serialisers that skip transient fields, as Gson does by default,
         * leave it out of the body; it only picks the URL path.
         */
        private final transient String action;
        private final long tweetId;
        private final String status;
        /**
         * Not final, because tweet fills it in just before posting.
         */
        private String token;

        TwitterAction(String action, long tweetId, String status) {
            this.action = action;
            this.tweetId = tweetId;
            this.status = status;
        }
    }
}
