package com.melvoto.android.core.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.SocialManager;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Simplifies dealing with facebook login.
 */
public abstract class FacebookBaseFragment extends LoginHelperFragment {

    /**
     * Null until loginToFacebook runs, and a new one is created on each login attempt.
     */
    protected CallbackManager mFBCallbackManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The SDK returns the login result through onActivityResult. It must be forwarded here for
        // the registered callback to fire.
        if (mFBCallbackManager != null)
            mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a facebook login and reports the result to the derived class.
     */
    protected void loginToFacebook() {
        // Create a callback manager to handle login results
        mFBCallbackManager = CallbackManager.Factory.create();

        // Registered before the login starts so that the result reaches this callback. Success
        // does not reach the subclass directly: the "me" request must complete first.
        LoginManager.getInstance().registerCallback(mFBCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.d("Faceboook login is successful. Getting user info...");
                        getFacebookMeInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        onFacebookLoginCancelled();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        onFacebookLoginError(e);
                    }
                });

        // Request permission for email and public_profile
        LoginManager.getInstance().logInWithReadPermissions(FacebookBaseFragment.this,
                Arrays.asList("email", "public_profile"));

        // Tracked when the login starts, whatever its outcome.
        AnalyticsManager.Instance.trackAnalyticsScreenView("Sign in with Facebook", getActivity());
        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Sign in with Facebook", getActivity());
    }

    /**
     * Get the 'me' FB info and call the respective methods to have the caller react
     * @param accessToken The access token to use for acccess the user's information
     */
    protected void getFacebookMeInfo(AccessToken accessToken) {
        // A null token is reported through onFacebookLoginError, so subclasses handle every
        // failure in one place.
        if (accessToken != null) {
            // Create new Graph request
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        /**
                         * Implicit callback for when the user's info has been returned by Facebook. If there is
                         * any JSON data returned, it will be in the json parameter. If an error occurred during
                         * the request, an exception will be passed in the response parameter.
                         *
                         * @param json the json object mached with the returned data
                         * @param response the GraphResponse from the request
                         */
                        @Override
                        public void onCompleted(JSONObject json, GraphResponse response) {
                            // Called for both outcomes of the request. Subclasses should check the
                            // response for an error before using json, which may be null.
                            onFacebookLoginSuccess(accessToken, json, response);
                        }
                    });
            Bundle parameters = new Bundle();
            // Only these fields are requested, so json carries no other profile fields, including
            // email.
            parameters.putString("fields", "id,name,location");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            Logger.e("Facebook accessToken is null");
            FacebookException fbe = new FacebookException("accessToken is null");
            onFacebookLoginError(fbe);
        }
    }

    /**
     * Called when the facebook login is cancelled.
     */
    protected void onFacebookLoginCancelled() {
        // The defaults only log a message; subclasses override these to react.
        Logger.d("Warning: onFacebookLoginCancelled has not been overridden by derived class!");
    }

    /**
     * Called when the facebook login encounters an error.
     * @param e the facebook error from facebook
     */
    protected void onFacebookLoginError(FacebookException e) {
        Logger.d("Warning: onFacebookLoginError has not been overridden by derived class!");
    }

    /**
     * Called when the facebook login is successful.
     * @param accessToken Access token to use
     * @param json The user information returned by facebook (across available permissions)
     * @param response Status information returned from the graph request utilized in getting the user info
     */
    protected void onFacebookLoginSuccess(AccessToken accessToken, JSONObject json, GraphResponse response) {
        Logger.d("Warning: onFacebookLoginSuccess has not been overridden by derived class!");
    }

    /**
     * Retrieves the value for the facebook operation
     * @return The value of the facebook operation
     */
    public SocialManager.FacebookOperation getFacebookOperation() {
        // The base class always returns None, and its setters discard their value. A subclass that
        // tracks an operation must override both the getter and the setter.
        return SocialManager.FacebookOperation.None;
    }

    /**
     * Sets the value for the facebook operation.
     */
    public void setFacebookOperation(SocialManager.FacebookOperation facebookPending) {
    }

    /**
     * Retrieves the value for the pending facebook operation
     * @return The value of the pending facebook operation
     */
    public SocialManager.FacebookOperation getFacebookPendingOperation() {
        return SocialManager.FacebookOperation.None;
    }

    /**
     * Sets the value for the pending facebook operation.
     */
    public void setFacebookPendingOperation(SocialManager.FacebookOperation pendingOperation) {
    }
}
