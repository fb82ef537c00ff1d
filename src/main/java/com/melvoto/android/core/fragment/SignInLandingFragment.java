/*
 * Shows the sign-in landing screen and sends the user on to account creation, the login screen or
 * a Facebook sign-in. Once the activity exists, bindWidgets wires the click handlers and
 * loadSponserAd fills the ad container. A Facebook tap shows mProgress and starts the inherited
 * Facebook login. The base-class callbacks then either hide the progress and show an ErrorDialog,
 * or pass the Facebook id and token to loginToCloud. loginToCloud logs in to the server, creates
 * the account when the server answers with code 6, and may also sign in or register with Appetize
 * before calling handleUserLogin. A "nextintent" extra on the host activity's intent is forwarded
 * to whichever screen comes next.
 */
package com.melvoto.android.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.ProgressWidget;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.sal.auth.FacebookUser;
import com.symenix.android.base.sal.auth.NewExternalUser;
import com.symenix.android.base.util.Logger;
import com.symenix.android.base.util.TouchDelegateComposite;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.CreateAccountActivity;
import com.melvoto.android.core.activity.GenericUserPromptActivity;
import com.melvoto.android.core.activity.LoginActivity;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInLandingFragment extends FacebookBaseFragment {
    /**
     * Spinner over rl_parent, created in bindWidgets. It is shown on a Facebook tap and hidden
     * again by the cancel and error paths.
     */
    protected ProgressWidget mProgress;
	/**
	 * onPause closes this dialog only when it is set, currently showing and tagged "DISMISS".
	 */
	protected ErrorDialog mNetworkDialog;

    @Nullable
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View viewRet = inflater.inflate(R.layout.fragment_sign_in_landing, null, false);
        return viewRet;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both calls look up children through getView(), which is only non-null after onCreateView
        // has returned, so they run here rather than during inflation.
        bindWidgets();
        loadSponserAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recorded on every resume, not only on first display, and only when analytics are enabled
        // in config.
        if (com.symenix.android.base.config.Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            // Record screen view event.
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LANDING.toString(), null);
            AnalyticsManager.Instance.trackAnalyticsScreenView("Get Started", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Get Started", getActivity());
        }
    }


	protected void loadSponserAd() {
		// Binds ad screen 18 into adParentLayout. That view must exist and be a LinearLayout, or
		// the cast fails.
		GlobalAdManager.INSTANCE.bindAd(18, getActivity(), (LinearLayout) getView().findViewById(R.id.adParentLayout), null, null, null);
	}

    @Override
    public void onPause() {
        super.onPause();
        // dismiss any alert dialog that may be open
        if(mNetworkDialog != null && mNetworkDialog.isShowing() && mNetworkDialog.getTag().equals("DISMISS")) {
            mNetworkDialog.dismiss();
        }
    }

    private void bindWidgets() {
        mProgress = new ProgressWidget();
        // The spinner is attached to the same rl_parent container that later receives the login
        // button's touch delegate.
        mProgress.loadWidget(getActivity(), getView().findViewById(R.id.rl_parent));

        // 'Create New Account' style of link
        View v = getView().findViewById(R.id.rl_connect_email);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCreateAccountClicked();
                }
            });
        }



        // Sign In style of button; its touch area is enlarged through the parent's touch delegate
        View loginBtn = getView().findViewById(R.id.btn_login);
        if (loginBtn != null) {
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSignInClicked();
                }
            });
            
            // The login button's hit area is enlarged through its parent. The work is posted so
            // that it runs after layout, when the button has its final bounds.
            final View parent = getView().findViewById(R.id.rl_parent);
            final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);
            // Stays 0 when the host is not a BaseActivity, so no minimum size is requested in that
            // case.
            int iconMinSizeRequired = 0;
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                iconMinSizeRequired = ((BaseActivity)getActivity()).getClickablesMinSizeRequired();
            }
            final int finalIconMinSizeRequired = iconMinSizeRequired;
            // Skips posting when the fragment is already detached from its activity.
            if (isAdded()) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        delegatesParent.newDelegate(loginBtn, finalIconMinSizeRequired);
                        parent.setTouchDelegate(delegatesParent);
                    }
                });
            }
        }

        // 'Facebook' style of link
        v = getView().findViewById(R.id.rl_connect_fb);
        if(v != null) {
            // The row stays visible and clickable only when config enables Facebook login;
            // otherwise it is removed from layout with GONE.
            if(Config.Instance.getConfigBoolVal(ConfigValue.FacebookLoginSupported)) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onFacebookClicked();
                    }
                });
            } else {
                v.setVisibility(View.GONE);
            }
        }

        // 'Google' style of link
        v = getView().findViewById(R.id.rl_connect_google);
        if(v != null) {
            // Same rule as the Facebook row, driven by the GoogleLoginSupported flag.
            if(Config.Instance.getConfigBoolVal(ConfigValue.GoogleLoginSupported)) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onGoogleClicked();
                    }
                });
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void onCreateAccountClicked() {
        Intent intent = new Intent(getActivity(), CreateAccountActivity.class);
        // Carries a pending destination from the host activity's intent, so the create-account
        // flow can continue to it.
        Intent nextIntent = getActivity().getIntent().getParcelableExtra("nextintent");
        if (nextIntent != null) {
            intent.putExtra("nextintent", nextIntent);
        }
        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
    }

    /**
     * Chooses the screen after landing and finishes the host in both branches, so Back does not
     * return here. The notification prompt wins when push is supported, the prompt has not run,
     * the login state is not 1, and either favourite sports are unsupported or the sports
     * selection has already run. Example: with favourite sports supported,
     * show_category_selection_screen true and sports selection not yet run, the prompt is skipped
     * and SportsSelectionActivity opens.
     */
    protected void openNextScreen(Intent nextIntent, int nextIntentLoginState) {
        if(isAdded()) {
            boolean showSportsSelection = BaseApplication.theInstance().isFavouriteSportSupported()
                        && getResources().getBoolean(R.bool.show_category_selection_screen)
                        && !RunOnce.SportsSelectionScreen.hasRun();
            //In case notification is enable
            boolean isNotificationShown = (1 != AuthManager.Instance.getLoginState() && (!BaseApplication.theInstance().isFavouriteSportSupported() || RunOnce.SportsSelectionScreen.hasRun())
                    && Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported) && !RunOnce.NotificationsPrompt.hasRun());

            if(isNotificationShown) {
                Intent launchIntent = new Intent(getActivity(), GenericUserPromptActivity.class);
                // The destination intent rides along, so the prompt can continue to it afterwards.
                launchIntent.putExtra("nextintent", nextIntent);
                getActivity().startActivity(launchIntent);
                getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                getActivity().finish();
            }
            else {
                Intent launchIntent = new Intent(getActivity(), showSportsSelection ? SportsSelectionActivity.class:
		                CoreApplication.getInstance().getMainActivity());

                // With favourite sports supported, the destination and login state become extras
                // on the chosen launch intent. Otherwise the destination replaces the launch
                // intent outright, and neither sports selection nor the main activity is shown.
                if(nextIntent != null) {
                    if(BaseApplication.theInstance().isFavouriteSportSupported()) {
                        launchIntent.putExtra("nextintent", nextIntent);
                        launchIntent.putExtra("data", nextIntentLoginState);
                        Logger.e("DEEP_LINK", "Landing page - SKIP - Launching Sports selection with NEXT INTENT");
                    } else {
                        launchIntent = nextIntent;
                        Logger.e("DEEP_LINK", "Landing page - SKIP - Launching NEXT INTENT");
                    }
                }

                startActivity(launchIntent);

                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                getActivity().finish();
            }
        }
    }

    private void onSignInClicked() {
        // Only logged. The login screen still opens whatever the login state is.
        if (AuthManager.Instance.getLoginState() == 1) {
            Logger.e("User is already logged in!");
        }

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Intent nextIntent = getActivity().getIntent().getParcelableExtra("nextintent");
        if (nextIntent != null) {
            intent.putExtra("nextintent", nextIntent);
        }
        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
    }

    private void onFacebookClicked() {
        // Shown before the asynchronous login starts. onFacebookLoginCancelled and
        // handleLoginError hide it again.
        mProgress.showProgress(true);
        loginToFacebook();
    }

    private void onGoogleClicked() {
    }

    @Override
    protected void onFacebookLoginCancelled() {
        Logger.d("The user has canceled the operation");
        handleUserFbCancelation();
    }

    @Override
    protected void onFacebookLoginError(FacebookException error) {
        // A null error is tolerated here. String.valueOf(error) then sends the text "null" as the
        // analytics label.
        if (error == null) {
            Logger.d("Error in Facebook login");
        } else {
            Logger.d(error.toString());
            Logger.logException(error);
        }

        // The user always sees the generic Facebook message, whatever the underlying exception
        // was.
        int resId = R.string.error_generic_fb_login;
        if (com.symenix.android.base.config.Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login Facebook", String.valueOf(error), 0, "", false);
            reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "fail", getString(resId));
        }
        handleLoginError(getString(resId));
    }

    @Override
    protected void onFacebookLoginSuccess(AccessToken accessToken, JSONObject fbUser, GraphResponse response) {
        boolean error = false;

        // A Graph error or a missing user object both fall through to the shared error path below.
        if (response.getError() == null && fbUser != null) {
            Logger.d(String.format("Obtained FB user info:%s", String.valueOf(fbUser)));

            try {
                String userid = null;
                String fullusername = null;
                // Never filled from the Facebook data, so it reaches Appetize registration as
                // null.
                String zip = null;
                String token = (accessToken == null ? null : accessToken.getToken());

                // A missing field is swallowed here and shows up as a null value instead. If "id"
                // is absent, userid stays null and the check below fails. If only "name" is
                // absent, the login still proceeds with a null full name.
                try {
                    userid = fbUser.getString("id");
                    fullusername = fbUser.getString("name");
                } catch (JSONException e) {
                }

                // Both the Facebook id and a non-null access token are required before the server
                // login is attempted.
                if (userid != null && token != null) {
                    loginToCloud(userid, token, fullusername, zip);
                } else {
                    Logger.e("Error - invalid Facebook credentials.");
                    error = true;
                }
            } catch (Exception e) {
                Logger.e("Exception while logging in using Facebook.");
                Logger.logException(e);
                error = true;
            }
        } else {
            error = true;
            Logger.e("Error Getting FB user info...");
            if (response.getError() != null && !TextUtils.isEmpty(response.getError().getErrorMessage())) {
                Logger.e(response.getError().getErrorMessage());
            }
        }
        // One error block handles all three failures: a Graph error, bad credentials, or an
        // exception while reading the user.
        if (error) {
            int resId = R.string.error_generic_fb_login;
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                String errorMessage = response.getError() != null ? response.getError().getErrorMessage() : null;
                AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login Facebook", errorMessage, 0, "", false);
                reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "fail", getString(resId));
            }
            handleLoginError(getString(resId));
        }
    }

    /**
     * Logs in with provider type 1 using the Facebook id and token. Result code 0 completes the
     * login, code 6 registers a new external user and then completes, and any other code shows an
     * error. In that last case, ServerManager maps the code to a message, falling back to the
     * generic Facebook message.
     */
    private void loginToCloud(final String fbUserId, String fbToken, final String fullusername, final String zipCode) {
        AuthManager.Instance.loginUser(1, fbUserId, fbToken, new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                if (errorCode == 0) {
                    // When the Appetize SDK is in use, handleUserLogin waits for the Appetize
                    // sign-in callback. It then runs whether that sign-in succeeded or not, and
                    // only the analytics differ.
                    if(CoreApplication.getInstance().usingAppetizeSDK()) {
                        AppetizeManager.Instance.loginUserWithAppetize(CoreApplication.getInstance(), fbUserId,
                            fbUserId + "<APPETIZE_PASSWORD_SUFFIX>",
                            new OperationListener() {
                                @Override
                                public void onOperationComplete(int errorCode, String errorMsg) {
                                    if(errorCode == 0) {
                                        AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login Facebook", "Known User", 0, "", false);
                                        reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "success", null);
                                    } else  {
                                        // Log errors to Flurry analytics -- Do not stop user here
                                        reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB_APPETIZE.toString(), "failure", null);
                                    }

                                    handleUserLogin();
                                }
                            });
                    } else {
                        AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login Facebook", "Known User", 0, "", false);
                        reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "success", null);

                        handleUserLogin();
                    }
                } else if (errorCode == 6) {
                    // Code 6 leads to creating the account from the same Facebook id and token.
                    // The full name and zip are captured from the outer call for the Appetize
                    // registration.
                    final NewExternalUser newUser = new NewExternalUser(new FacebookUser(fbUserId, fbToken));
                    AuthManager.Instance.createUser(newUser, new OperationListener() {
                        @Override
                        public void onOperationComplete(int errorCode, String errorMsg) {
                            if (errorCode == 0) {
                                if (CoreApplication.getInstance().usingAppetizeSDK()) {
                                    // Registration uses the external id of the newly created user
                                    // rather than the raw fbUserId parameter.
                                    AppetizeManager.Instance.registerUserWithAppetize(CoreApplication.getInstance(), newUser.getExternalId(),
                                        newUser.getExternalId() + "<APPETIZE_PASSWORD_SUFFIX>",
                                        fullusername,
                                        zipCode,
                                        new OperationListener() {
                                            @Override
                                            public void onOperationComplete(int errorCode, String errorMsg) {
                                                if(errorCode == 0) {
                                                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Facebook", "Registration Success", 0, "", false);
                                                    reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION.toString(), "success", null);
                                                } else  {
                                                    // Log errors to Flurry analytics -- Do not stop user here
                                                    reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION_APPETIZE.toString(), "failure", null);
                                                }

                                                handleUserLogin();
                                            }
                                        });
                                } else {
                                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Facebook", "Registration Success", 0, "", false);
                                    reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION.toString(), "success", null);

                                    handleUserLogin();
                                }
                            } else {
                                AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Facebook", errorMsg, 0, "", false);
                                reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION.toString(), "fail", errorMsg);

                                // getString needs an attached fragment. When detached, null is
                                // passed instead, and handleLoginError then only hides the
                                // progress.
                                handleLoginError(isAdded() ? getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_fb_login)) : null);
                            }
                        }
                    });
                } else {
                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "fail", errorMsg);
                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login Facebook", errorMsg, 0, "", false);

                    handleLoginError(isAdded() ? getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_fb_login)) : null);
                }
            }
        });
    }

    /**
     * Cancelling only hides the spinner. No dialog is shown and no analytics are sent.
     */
    private void handleUserFbCancelation() {
        mProgress.showProgress(false);
    }

    private void handleLoginError(String errorMsg) {
        // The spinner is hidden even when the fragment is detached. The dialog needs a live
        // activity, so it is shown only while the fragment is added.
        mProgress.showProgress(false);

        if(isAdded()) {
            ErrorDialog errDlg = new ErrorDialog(getActivity());
            errDlg.setValues(R.string.Sign_In, errorMsg);
            errDlg.show();
        }
    }

    /**
     * Builds the Flurry property map, leaving out empty entries. Example: ("x", "success", null)
     * records event x with only the result property set. Nothing is sent when analytics are
     * disabled.
     */
    protected void reportAnalytics(String event, String result, String msg) {
        if (com.symenix.android.base.config.Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
            if (!TextUtils.isEmpty(result)) {
                map.put(AnalyticsEventProperty.result, result);
            }
            if (!TextUtils.isEmpty(msg)) {
                map.put(AnalyticsEventProperty.msg, msg);
            }
            AnalyticsManager.Instance.recordFlurryAnalytics(event, map);
        }
    }
}
