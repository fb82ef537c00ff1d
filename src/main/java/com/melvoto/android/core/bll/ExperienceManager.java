/*
 * Launches the experience SDK's web screens from one enum instance. init loads an ExperienceConfig
 * once from a raw resource. Each launchUpgradeRequest call builds the SDK configuration from it
 * and maps a keyword to a door request. It attaches the user's contact details when login state is
 * 1, then starts the SDK activity.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.Context;

import com.experience.android.ExperienceSDK;
import com.experience.android.model.ExpappConfig;
import com.experience.android.model.UserInfo;
import com.experience.android.requests.WebViewRequest;
import com.experience.android.requests.doors.FanHQDoorRequest;
import com.experience.android.requests.doors.LoginDoorRequest;
import com.experience.android.requests.doors.MemoriesDoorRequest;
import com.experience.android.requests.doors.NotGoingDoorRequest;
import com.experience.android.requests.doors.PassesDoorRequest;
import com.experience.android.requests.doors.PassesOfferFirstDoorRequest;
import com.experience.android.requests.doors.PassesSelectDoorRequest;
import com.experience.android.requests.doors.SignupDoorRequest;
import com.experience.android.requests.doors.SitWithFriendsDoorRequest;
import com.experience.android.requests.doors.SponsorshipDoorRequest;
import com.experience.android.requests.doors.UpgradeDoorRequest;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.ConfigLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.config.ExperienceConfig;

public enum ExperienceManager {

    INSTANCE;

    /**
     * Null until init runs. launchUpgradeRequest reads it without a check, so init must come
     * first.
     */
    private ExperienceConfig mConfig;

    public void init() {
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(),
                            R.raw.experience_config, ExperienceConfig.class);
        }
    }

    public void launchUpgradeRequest(Context context, String urlParams) {

        // Rebuilt on every launch from the four loaded config values rather than cached.
        ExpappConfig expappConfig = new ExpappConfig(mConfig.getSubDomain(),
                mConfig.getAppId(), mConfig.getAppName(), mConfig.getAppSource());

        WebViewRequest request;
        UserInfo userInfo = new UserInfo();

        // Matching is exact and case-sensitive, so "fanHQ" and "signUp" must keep their capitals.
        // A null urlParams makes the String switch throw a NullPointerException.
        switch (urlParams) {
            case "upgrade":
                request = new UpgradeDoorRequest();
                break;
            case "memories":
                request = new MemoriesDoorRequest();
                break;
            case "notgoing":
                request = new NotGoingDoorRequest();
                break;
            case "sitwithfriends":
                request = new SitWithFriendsDoorRequest();
                break;
            case "fanHQ":
                request = new FanHQDoorRequest();
                break;
            case "passes":
                request = new PassesDoorRequest();
                break;
            case "passesoffer":
                request = new PassesOfferFirstDoorRequest();
                break;
            case "passesselect":
                request = new PassesSelectDoorRequest();
                break;
            case "login":
                request = new LoginDoorRequest();
                break;
            case "signUp":
                request = new SignupDoorRequest();
                break;
            case "sponsorship":
                request = new SponsorshipDoorRequest();
                break;
            // Any unlisted keyword falls back to the login door, the same as "login".
            default:
                request = new LoginDoorRequest();
                break;
        }

        // Only state 1 fills in the user; in any other state the SDK gets an empty UserInfo. The
        // name joins first and last with a space, so first A and last B give "A B".
        if (1 == AuthManager.Instance.getLoginState()) {

            userInfo.setName(AuthManager.Instance.getUserInfo().firstName + " "
                    + AuthManager.Instance.getUserInfo().lastName);
            userInfo.setEmail(AuthManager.Instance.getUserInfo().email);
            userInfo.setPhone(AuthManager.Instance.getUserInfo().phone);
        }

        // context must be an Activity, or the cast throws ClassCastException.
        ExperienceSDK.sharedExperienceSDK(expappConfig).launchExperienceActivity((Activity) context,
                userInfo, request);
    }

}
