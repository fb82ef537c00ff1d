/*
 * Singleton Runnable that keeps a remote ad config in preferences and in memory. run compares the
 * version stored in preferences with the server's AdsConfigBuildNo. When both are known and differ
 * and a URL suffix is set, it posts to a URL built from the client service base and the
 * channel-formatted suffix. A non-null response saves the new version and JSON, then reloads the
 * cache. The getters lazily parse the stored JSON through init and return the sponsor or DFP
 * arrays, or null when nothing is stored.
 */
package com.melvoto.android.core.config;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.ServiceHelper;

import java.io.IOException;

public enum RemoteAdConfigLoader implements Runnable {

  INSTANCE;

  private final String PREF_REMOTE_AD_CONFIG_VERSION = "pref_remote_ad_config_version";
  private final String PREF_REMOTE_AD_CONFIG_JSON = "pref_remote_ad_config_json";

  /**
   * Parsed form of the stored JSON; it stays null until init finds stored JSON and is rebuilt
   * after each successful fetch.
   */
  private RemoteAdConfig mConfig;

  private void init() {
    if (mConfig != null) {
      return;
    }

    // With no stored JSON, Gson returns null, so mConfig stays null and the next getter call tries
    // again.
    mConfig = new Gson().fromJson(getRemoteAdConfigJson(), RemoteAdConfig.class);

  }


  public void run() {
    String currentConfigVersion = getRemoteAdConfigVersion();
    String oldConfigVersion = null;
    try {
      oldConfigVersion = ServerManager.Instance.getConfigStr(ServerConfig.AdsConfigBuildNo);
    } catch (IOException e) {
      // On failure oldConfigVersion stays null, which makes requireUpdationInConfig false, so no
      // fetch is made.
      Logger.logException(e);
    }

    String configUrlSuffix = GlobalAdManager.INSTANCE.getRemoteConfigUrlSuffix();

    // On first use the stored version is "", so a server version of "12" compares as different and
    // triggers a fetch.
    if (TextUtils.isEmpty(configUrlSuffix) || !requireUpdationInConfig(currentConfigVersion, oldConfigVersion)) {
      return;
    }

    String adConfigUrl = null;

    try {
      // The suffix acts as a format string whose placeholder receives the channel ID; for example,
      // a suffix of "/ads/%s" with channel x gives the base URL followed by "/ads/x".
      adConfigUrl = String.format("%s%s",
          Config.Instance.getConfigStrVal(ConfigValue.ClientSvcUrl),
          String.format(configUrlSuffix, CoreApplication.getInstance().getChannelID()));

      ServiceHelper.logServerRequest(adConfigUrl, false, true, null, null);

      ServiceHelper.invokePostAPI(adConfigUrl, false, null, null, RemoteAdSponserConfig.class, new Response
          .Listener<RemoteAdSponserConfig>() {
        @Override
        public void onResponse(RemoteAdSponserConfig remoteAdConfig) {
          if (remoteAdConfig == null) {
            return;
          }

          // The version is re-read from ServerManager here, so it is the value current at response
          // time, and it is stored before the JSON.
          persistRemoteAdConfigVersion();

          saveRemoteAdConfigJson(remoteAdConfig.getData());

          // Clearing the field makes init reparse the JSON that was just saved instead of keeping
          // the old parsed object.
          mConfig = null;

          init();
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Logger.e("Failed to load remote AD server configuration");
          Logger.logException(error);
        }
      });
    } catch (Exception ex) {
      Logger.e("Failed to load remote AD server configuration");
      Logger.logException(ex);
    }
  }


  public RemoteAdConfig.RemoteSponsorConfig[] getRemoteSponsorConfig() {
    RemoteAdConfig config = getRemoteAdConfig();
    // getRemoteAdConfig has just run init, so this reads the freshly loaded field.
    return config == null ? null : mConfig.sponsorships;
  }

  public RemoteAdConfig.RemoteDFPConfig[] getRemoteDfpAdConfig() {
    RemoteAdConfig config = getRemoteAdConfig();
    return config == null ? null : mConfig.dfps;
  }


  private RemoteAdConfig getRemoteAdConfig() {
    init();
    return mConfig;
  }

  private boolean requireUpdationInConfig(String currentVersion, String oldVersion) {
    // Null on either side means no update, and versions differing only in letter case count as
    // equal.
    return currentVersion != null && oldVersion != null && currentVersion.compareToIgnoreCase(oldVersion)
        != 0;
  }

  private void saveRemoteAdConfigJson(RemoteAdConfig config) {
    PreferencesManager.Instance.storeKeyValue(String.class, "ServerConfig",
        PREF_REMOTE_AD_CONFIG_JSON,
        new Gson().toJson(config));
  }

  private String getRemoteAdConfigJson() {
    return PreferencesManager.Instance.retrieveValue(String.class, "ServerConfig",
        PREF_REMOTE_AD_CONFIG_JSON, null);
  }

  private String getRemoteAdConfigVersion() {
    return PreferencesManager.Instance.retrieveValue(String.class, "ServerConfig",
        PREF_REMOTE_AD_CONFIG_VERSION, "");
  }

  private void persistRemoteAdConfigVersion() {

    try {
      PreferencesManager.Instance.storeKeyValue(String.class, "ServerConfig",
          PREF_REMOTE_AD_CONFIG_VERSION, ServerManager.Instance.getConfigStr(ServerConfig.AdsConfigBuildNo));
    } catch (IOException e) {
      Logger.logException(e);
    }
  }
}
