package com.melvoto.android.core.bll;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.assets.AssetInfo;
import com.melvoto.android.core.sal.assets.AssetsResponse;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;

import java.net.MalformedURLException;

/**
 * The app's server images (assets) of its channel, from the client server (ClientSvcUrl). The last
 * list loaded is kept in the preferences, so the images stay known offline.
 */
public class AssetsManager {

    private static final String TAG = "ASSETS_MGR";
    private static final String PREF_FILE = "Assets";
    private static final String PREF_ASSETS = "assets";

    private static AssetsManager sInstance;

    private AssetsManager() {
    }

    public static synchronized AssetsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AssetsManager();
        }
        return sInstance;
    }

    /**
     * Loads the assets in the background; the listener hears the outcome on the main thread.
     */
    public void getAssetsFromApi(final OperationListener listener) {
        String url = String.format("%s/assets/%s", Config.Instance.getConfigStrVal(ConfigValue.ClientSvcUrl), CoreApplication.getInstance().getChannelID());
        try {
            ServiceHelper.logServerRequest(TAG, url, true, false, null, null);
            ServiceHelper.invokeGetAPI(url, true, AssetsResponse.class, new Response.Listener<AssetsResponse>() {
                @Override
                public void onResponse(AssetsResponse rsp) {
                    if (rsp == null || rsp.errorCode != 0 || rsp.data == null) {
                        Logger.e(TAG, "Error - invalid assets response");
                        report(listener, (rsp == null || rsp.errorCode == 0) ? 12 : rsp.errorCode, rsp == null ? null : rsp.errorMsg);
                    } else {
                        setAssets(rsp.data);
                        report(listener, 0, null);
                    }
                }
            }, ServiceHelper.getErrorListener(listener));
        } catch (MalformedURLException e) {
            Logger.logException(TAG, e);
            report(listener, 12, "Invalid client service URL");
        }
    }

    /**
     * @return the image path of the first asset of the type, or null
     */
    public String getAnAssetImageByType(String type) {
        for (AssetInfo asset : getAssets()) {
            if (type.equalsIgnoreCase(asset.getType())) {
                return asset.getImagePath();
            }
        }
        return null;
    }

    /**
     * @return the image path of the asset of the type made for name (any case), or null
     */
    public String getAssetImagePathByType(String type, String name) {
        for (AssetInfo asset : getAssets()) {
            if (type.equalsIgnoreCase(asset.getType()) && name != null && name.equalsIgnoreCase(asset.getName())) {
                return asset.getImagePath();
            }
        }
        return null;
    }

    private static void setAssets(AssetInfo[] assets) {
        PreferencesManager.Instance.storeKeyValue(String.class, PREF_FILE, PREF_ASSETS, new Gson().toJson(assets));
    }

    private static AssetInfo[] getAssets() {
        String json = PreferencesManager.Instance.retrieveValue(String.class, PREF_FILE, PREF_ASSETS, null);
        return (json == null) ? new AssetInfo[0] : new Gson().fromJson(json, AssetInfo[].class);
    }

    private static void report(OperationListener listener, int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onOperationComplete(errorCode, errorMsg);
        }
    }
}
