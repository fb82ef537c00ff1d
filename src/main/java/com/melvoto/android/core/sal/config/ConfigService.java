/*
 * Loads configuration from remote servers in three ways. The first maps a key/value list for the
 * current channel and destination onto ConfigInfo. The second fetches a navigation menu file
 * chosen by sport type and team. The third fetches a named file under the app scheme and locale
 * language. Each method builds a Retrofit proxy with ServiceHelper, retries once when shouldRetry
 * allows, and turns a missing response into an AppException. getRemoteConfigFile needs
 * ServerManager to already hold a config base URL, while the other two take their base URL from
 * Config or from the caller.
 */
package com.melvoto.android.core.sal.config;

import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.ServiceHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public enum ConfigService {
    Instance;

    /**
     * Returns null rather than throwing when the parsed body or its data list is null. Unknown
     * keys are ignored, and a repeated key overwrites the earlier value because items are applied
     * in list order.
     */
    public ConfigInfo getServerConfig() throws Exception {
        // Build a server request for the channel/destination configuration
        ServerConfigService r = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.ConfigSvcUrl), false, ServerConfigService.class);
        Response rsp = null;
        ErrorInfo errInfo = null;
        String channel = CoreApplication.getInstance().getChannelID();
        String destination = CoreApplication.getInstance().getDestinationID();

        try
        {
            rsp = r.getServerConfigEx(channel,destination);
        }
        catch (RetrofitError error)
        {
            // A failure on this retry propagates as a raw RetrofitError, unlike the first attempt,
            // whose non-retryable error becomes an AppException below.
            if (ServiceHelper.shouldRetry(error))
                rsp = r.getServerConfigEx(channel,destination);
            else
                errInfo = ServiceHelper.getErrorInfo(error);
        }

        if (rsp == null)
        {
            if (errInfo == null)
                errInfo = new ErrorInfo(12, "An error occurred while processing server data.");

            throw new AppException(errInfo);
        }

        // ServiceHelper parses the body into the wrapper whose data list holds the ConfigItem
        // entries.
        ConfigDataResponse data = ServiceHelper.getResponse(rsp, ConfigDataResponse.class);
        ConfigInfo info = null;
        if (data != null && data.data != null) {
            info = new ConfigInfo();
            for (ConfigItem ci : data.data) {
                // Items with a null or empty key are skipped. Matching ignores case, so
                // "imagebaseurl" and "ImageBaseUrl" both fill imageBaseUrl, and
                // "TeamStandingsClientSort" fills TeamstandingsClientSort.
                if (ci != null && !TextUtils.isEmpty(ci.getKey())) {
                    if (ci.getKey().compareToIgnoreCase("ImageBaseUrl") == 0)
                        info.imageBaseUrl = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("StaticImageBaseUrl") == 0)
                        info.staticImageBaseUrl = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("AudioBaseUrl") == 0)
                        info.audioBaseUrl = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("VideoBaseUrl") == 0)
                        info.videoBaseUrl = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("ContentPagesBaseUrl") == 0)
                        info.contentPagesBaseUrl = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("StatsBaseUrl") == 0)
                        info.statsBaseUrl = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("ESBaseUrl") == 0)
                        info.esBaseUrl = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("ConfigBaseUrl") == 0)
                        info.configBaseUrl = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("NativeAdsSupported") == 0)
                        info.NativeAdsSupported = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("BannerFreshTime") == 0)
                        info.BannerFreshTime = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("FeedAdRefreshTime") == 0)
                        info.FeedAdRefreshTime = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("FeedAdStartPos") == 0)
                        info.FeedAdStartPos = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("FeedAdIntervel") == 0)
                        info.FeedAdIntervel = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("FullscreenCloseTime") == 0)
                        info.FullscreenCloseTime= ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("AdReloadTime") == 0)
                        info.adReloadTime = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("LiveVideoFeedUrl") == 0)
                        info.LiveVideoFeedUrl= ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("TeamStandingsClientSort") == 0)
                        info.TeamstandingsClientSort= ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("DisableLiveScorecard") == 0)
                        info.DisableLiveScorecard= ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("LatestCriticalReleaseCode") == 0)
                        info.LatestCriticalReleaseCode= ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("LatestOptionalReleaseCode") == 0)
                        info.LatestOptionalReleaseCode= ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("AppMenuBuildNo") == 0)
                        info.appMenuBuildNo = ci.getValue();
                    else if (ci.getKey().compareToIgnoreCase("adsConfigBuildNo") == 0)
                        info.adsConfigBuildNo = ci.getValue();
                }
            }
        } else {
            // Falls through and returns the null info.
            Logger.e("Error - invalid config data response");
        }

        return info;
    }

    /**
     * Service method used to get the left navigation menu configuration from the
     * configuration server at the given base URL.
     * @param baseUrl The base URL of the configuration server.
     * @return Returns the Left Navigation menu configuration obtained from the server.
     * @throws AppException An exception is fired if any errors occur.
     */
    public NavMenuConfig getLeftNavMenuConfig(String baseUrl) throws AppException
    {
        ServerConfigService r = ServiceHelper.getRestServiceObject(baseUrl, false, ServerConfigService.class);
        Response rsp = null;
        ErrorInfo errInfo = null;
        // Example: team name "Hawks" with sport type "Football" requests
        // /football/hawks_config.json relative to baseUrl.
        String filename = String.format("%s_config.json", Config.Instance.getConfigStrVal(ConfigValue.StatsTeamName).toLowerCase());

        try
        {
            rsp = r.getConfig(Config.Instance.getConfigStrVal(ConfigValue.SportType).toLowerCase(), filename);
        }
        catch (RetrofitError error)
        {
            // As in getServerConfig, a failed retry leaves this method as a RetrofitError, not as
            // an AppException.
            if (ServiceHelper.shouldRetry(error))
                rsp = r.getConfig(Config.Instance.getConfigStrVal(ConfigValue.SportType).toLowerCase(), filename);
            else
                errInfo = ServiceHelper.getErrorInfo(error);
        }

        // Code 12 is used only when no converted Retrofit error exists.
        if (rsp == null)
        {
            if (errInfo == null)
                errInfo = new ErrorInfo(12,
                        "An error occurred while loading Left Navigation Menu configuration data from the server.");

            throw new AppException(errInfo);
        }
        return ServiceHelper.getResponse(rsp, NavMenuConfig.class);
    }

    /**
     * Service method used to load a remote configuration file from the
     * configuration server and parse it into the given class.
     * @param fileName The name of the configuration file.
     * @param responseClass The class the response is parsed into.
     * @param <T> The type of the parsed configuration.
     * @return Returns the parsed configuration obtained from the server.
     * @throws AppException An exception is fired if any errors occur.
     */
    public <T> T getRemoteConfigFile(String fileName, Class<T> responseClass) throws AppException
    {

        try {
            // An empty base URL skips the request entirely and reaches the code 2 error at the
            // end.
            String baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ConfigBaseUrl);

            if (!TextUtils.isEmpty(baseUrl)) {
                ServerConfigService r = ServiceHelper.getRestServiceObject(baseUrl, false, ServerConfigService.class);
                Response rsp = null;
                ErrorInfo errInfo = null;
                // Example: scheme "app", language "en" and fileName "ads.json" give
                // app/en/ads.json; the slashes survive because this path is sent unencoded.
                String filePath = String.format("%s/%s/%s", Config.Instance.getConfigStrVal(ConfigValue.AppScheme),
                        Config.Instance.getConfigStrVal(ConfigValue.LocaleLanguage), fileName);

                try {
                    rsp = r.getRemoteConfig(filePath);
                } catch (RetrofitError error) {
                    if (ServiceHelper.shouldRetry(error))
                        rsp = r.getRemoteConfig(filePath);
                    else
                        errInfo = ServiceHelper.getErrorInfo(error);
                }

                if (rsp == null) {
                    if (errInfo == null)
                        errInfo = new ErrorInfo(12, String.format("An error occurred while loading configuration data[%s] from the server.", fileName));

                    // This exception, a Retrofit error or a parse failure all land in the empty
                    // catch below.
                    throw new AppException(errInfo);
                }
                return ServiceHelper.getResponse(rsp, responseClass);
            }
        }
        catch (Exception ex) {
        }

        // Every failure path ends here, so callers receive code 2 without the underlying error
        // detail or cause.
        throw new AppException(new ErrorInfo(2, "Cannot load configuration file."));
    }


    //region Service Interfaces
    private interface ServerConfigService {
        /**
         * Paths are relative to the base URL passed to getRestServiceObject, and each path value
         * except the remote config file path is URL-encoded.
         */
        @GET("/configex/{channel}/{destination}")
        Response getServerConfigEx(@Path(value = "channel", encode = true) String channel, @Path(value = "destination", encode = true) String destination);

        @GET("/{league}/{configfile}")
        Response getConfig(@Path(value = "league", encode = true) String league, @Path(value = "configfile", encode = true) String configfile);

        /**
         * With encoding off, the scheme/language/file value spans several path segments instead of
         * one escaped segment.
         */
        @GET("/{configfile}")
        Response getRemoteConfig(@Path(value = "configfile", encode = false) String configfile);
    }
    //endregion
}
