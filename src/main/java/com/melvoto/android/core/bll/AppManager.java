package com.melvoto.android.core.bll;

import android.text.TextUtils;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.app.AppInfoResponse;
import com.melvoto.android.core.sal.app.AppUpdateInfo;
import com.melvoto.android.core.sal.config.ConfigInfo;
import com.melvoto.android.core.sal.config.ConfigService;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Newer releases of the app. The server config names the latest critical and the latest optional
 * release codes; one above the app's version code is a mandatory or an optional update. The app
 * info server (AppInfoSvcUrl) gives a release's upgrade message and store URL.
 */
public enum AppManager {
    Instance;

    private static final String TAG = "APP_MGR";
    private static final String PREF_FILE = "AppInfo";
    private static final String PREF_OPTIONAL_PROMPTED = "optional_update_prompted";

    private AppUpdateInfo mMandatoryUpdate;
    private AppUpdateInfo mOptionalUpdate;

    /**
     * Asks the servers which releases are newer than versionCode; runs on the calling thread.
     */
    public synchronized void loadUpgradeInfo(int versionCode) throws Exception {
        mMandatoryUpdate = null;
        mOptionalUpdate = null;
        ConfigInfo info = ConfigService.Instance.getServerConfig();
        if (info == null) {
            Logger.e(TAG, "Error - no server config, no update info");
            return;
        }
        int critical = toCode(info.LatestCriticalReleaseCode);
        int optional = toCode(info.LatestOptionalReleaseCode);
        if (critical > versionCode) {
            mMandatoryUpdate = getUpdateInfo(AppUpdateInfo.UpdateType.MANDATORY, critical);
        }
        if (optional > versionCode) {
            mOptionalUpdate = getUpdateInfo(AppUpdateInfo.UpdateType.OPTIONAL, optional);
        }
    }

    public synchronized boolean hasMandatoryUpdate() {
        return mMandatoryUpdate != null;
    }

    public synchronized boolean hasOptionalUpdate() {
        return mOptionalUpdate != null;
    }

    public synchronized AppUpdateInfo getMandatoryUpdate() {
        return mMandatoryUpdate;
    }

    public synchronized AppUpdateInfo getOptionalUpdate() {
        return mOptionalUpdate;
    }

    /**
     * An optional update is offered once per release: true the first time it is asked about that
     * release.
     */
    public synchronized boolean shouldShowOptionalUpdate() {
        if (mOptionalUpdate == null) {
            return false;
        }
        int prompted = PreferencesManager.Instance.retrieveValue(Integer.class, PREF_FILE, PREF_OPTIONAL_PROMPTED, 0);
        if (prompted >= mOptionalUpdate.getVersionCode()) {
            return false;
        }
        PreferencesManager.Instance.storeKeyValue(Integer.class, PREF_FILE, PREF_OPTIONAL_PROMPTED, mOptionalUpdate.getVersionCode());
        return true;
    }

    /**
     * Without the app info server's answer the update has no message or URL, and the screen uses its
     * own.
     */
    private AppUpdateInfo getUpdateInfo(AppUpdateInfo.UpdateType type, int versionCode) {
        String baseUrl = Config.Instance.getConfigStrVal(113);
        String message = null;
        String url = null;
        if (!TextUtils.isEmpty(baseUrl)) {
            String channel = CoreApplication.getInstance().getChannelID();
            try {
                ServiceHelper.logServerRequest(TAG, String.format("%s/appinfo/%s/%d", baseUrl, channel, versionCode), false, false, null, null);
                AppInfoServiceProxy service = ServiceHelper.getRestServiceObject(baseUrl, false, AppInfoServiceProxy.class);
                AppInfoResponse rsp = ServiceHelper.getResponse(service.getAppInfo(channel, versionCode), AppInfoResponse.class);
                if (rsp != null && rsp.errorCode == 0 && rsp.data != null) {
                    message = rsp.data.getUpgradeMessage();
                    url = rsp.data.getUpgradeUrl();
                }
            } catch (RetrofitError error) {
                Logger.e(TAG, "Error loading release info: " + ServiceHelper.getErrorInfo(error));
            }
        }
        return new AppUpdateInfo(type, versionCode, message, url);
    }

    private static int toCode(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Logger.e(TAG, "Error - invalid release code " + value);
            return 0;
        }
    }

    private interface AppInfoServiceProxy {

        @GET("/appinfo/{channel}/{versionCode}")
        Response getAppInfo(@Path("channel") String channel, @Path("versionCode") int versionCode);
    }
}
