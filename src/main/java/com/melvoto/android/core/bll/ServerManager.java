/*
 * Holds the app's server configuration in one shared singleton: a SparseArray of strings keyed by
 * ServerConfig ordinal, plus ad and app settings passed on to Config. Each load first rebuilds the
 * array from JSON cached in preferences. It then asks ConfigService for fresh data, checks that
 * the five required base URLs are present, caches the new JSON and rebuilds the array again.
 * loadBackground does the fetch on the calling thread, while getConfigStr triggers loadSync on
 * first use, which runs the fetch on the AsyncTask thread pool and blocks until it finishes.
 * mLoaded becomes true only when no stored entry is empty, and failures leave a code in
 * mErrorCode.
 */
package com.melvoto.android.core.bll;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.config.ConfigInfo;
import com.melvoto.android.core.sal.config.ConfigService;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public enum ServerManager {
	Instance;
	/**
	 * Last failure code. It is set from an AppException's ErrorInfo, or from loadFromServer's
	 * result (0, 2 or 3) when CloudTask runs, and is never reset here.
	 */
	int mErrorCode = 0;
	/**
	 * True only after a load left no empty value in mConfig; getConfigStr reloads while it is
	 * false.
	 */
	boolean mLoaded;
	
	/**
	 * Replaced as a whole by each loadConfigInfo call, so readers never see a mix of old and new
	 * entries.
	 */
	private SparseArray<String> mConfig;
	
	private final String PREF_KEY = "ConfigInfo";
	private final String PREF_NAV_MENU_VERSION = "pref_nav_menu_version";
	
    /**
     * Maps a server error code to a string resource and falls back to nDefaultResID for any
     * unlisted code, e.g. 2 gives error_incorrect_password while 7 gives the default. Codes 13 and
     * 15 share one string.
     */
    public static int getErrorStringResource(int nError, int nDefaultResID) {
        int nErrorStringResID;
        int nStringResource = nDefaultResID;

        switch(nError) {
            case 6:
                nStringResource = R.string.error_email_not_found;
                break;
            case 5:
                nStringResource = R.string.error_email_already_registered;
                break;
            case 1:
            case 2:
            case 9:
                nStringResource = R.string.error_incorrect_password;
                break;
            case 99991:
                nStringResource = R.string.facebook_email_not_known_error;
                break;
            case 99994:
            	nStringResource = R.string.my_profile_update_error;
            	break;
            case 99995:
            	nStringResource = R.string.facebook_connection_error;
            	break;
            case 99997: // Unexpected error
            case 99998: // Unexpected error
            case 99999: // Unexpected error
            	nStringResource = R.string.generic_unexpected_error;
            	break;
            case 99993: // Operation not allowed
            	nStringResource = R.string.user_operation_not_allowed;
            	break;
            case 13:
            	nStringResource = R.string.facebook_account_already_linked_error;
            	break;
            case 14:
            	nStringResource = R.string.facebook_account_incorrectly_linked_error;
            	break;
            case 15:
            	nStringResource = R.string.facebook_account_already_linked_error;
            	break;
            case 24:
            	nStringResource = R.string.promo_not_found_error;
            	break;
            case 25:
            	nStringResource = R.string.promo_already_redeemed_error;
            	break;
            case 26:
            	nStringResource = R.string.reward_not_found_error;
            	break;
            case 27:
            	nStringResource = R.string.reward_already_redeemed_error;
            	break;
            case 28:
            	nStringResource = R.string.reward_vendor_code_error;
            	break;            	
            case 29:
            	nStringResource = R.string.reward_redemption_insufficient_points_error;
            	break;
            case 30:
            	nStringResource = R.string.invalid_phone_number_error;
            	break;            	
        }

        nErrorStringResID = nStringResource;
        return nErrorStringResID;
    }

	/**
	 * Fetches on the calling thread. Preferences are loaded first so mConfig is never null and
	 * keeps cached values when the server call fails or is rejected. Codes 2 and 3 from
	 * loadFromServer only suppress the log line here; they do not reach mErrorCode.
	 */
	public boolean loadBackground() {
		boolean retVal = false;
		int nServerMessages = 0;
		
		// Load local preferences first...
		loadFromPreferences();
		
		try {
			nServerMessages = loadFromServer();
			if (nServerMessages == 0)
				Logger.d(String.format("Completed loading server configuration information [%d entries].", mConfig.size())); 
		}
		catch (AppException e) {
			Logger.e("App Exception while trying to load server configuration");
			if (e.getError() != null)
				mErrorCode = e.getError().getError();
		}
		catch (Exception e) {
			Logger.e("Exception while trying to load server configuration");
		}
		
		// Return true if and only if there are no blank strings in the configuration...
		retVal = true;
		for (int i = 0;i<mConfig.size();i++) {
			if (TextUtils.isEmpty(mConfig.valueAt(i))) {
				retVal = false;
			}
			else {
				Logger.d(String.format("Server configuration [%d, %s]", i, mConfig.valueAt(i)));
			}
		}
		
		setLoaded(retVal);
		return retVal;
	}
    
    /**
     * Synchronized so that concurrent first callers wait for one loadSync instead of starting
     * several. Returns null for an optional key that was skipped because it was empty, and throws
     * IOException when loading leaves any empty value.
     */
    public synchronized String getConfigStr(ServerConfig conf) throws IOException {
    	boolean bReturnVal = isLoaded();
    	
    	if (!bReturnVal) {
			bReturnVal = loadSync();
			setLoaded(bReturnVal);
    	}
    	
    	if (!bReturnVal) {
    		throw new IOException("Cannot load server configuration.");
    	}
    	
        return mConfig.get(conf.ordinal());
    }
    
    public int getErrorCode() { return mErrorCode; }
    
    // Load the remote specified config file and store it in the preferences.
 	public <T> T loadRemoteConfigFile(String responseFile, Class <T> responseClass) {
 		T retObj = null;
 		try {
 		 	retObj = ConfigService.Instance.getRemoteConfigFile(responseFile, responseClass);
 		 	if(retObj != null)
 		 		PreferencesManager.Instance.storeKeyValue(String.class, responseFile, responseFile, new Gson().toJson(retObj, responseClass));
 		}
 		catch (AppException e) {
 			Logger.e(String.format("App Exception while trying to load remote configuration file[%s]", responseFile));
 		}
 		catch (Exception e) {
 			Logger.e(String.format("Exception while trying to load remote configuration file[%s]", responseFile));
 		}
 		
 		return retObj;
 	}
 	
 	private boolean isLoaded() { return mLoaded; }
 	
 	private void setLoaded(boolean bValue) {
 		mLoaded = bValue;
 	}

 	// Load Remote NavMenuConfig.
 	private boolean loadRemoteNavMenuConfig() {
		try {	
			// Uses the static image base URL, so mConfig must already be loaded.
			NavMenuConfig navMenuConfig = ConfigService.Instance.getLeftNavMenuConfig(mConfig.get(ServerConfig.StaticImageBaseUrl.ordinal()));
			// Only a menu with at least one item is saved; otherwise the method falls through and
			// returns false.
			if(navMenuConfig != null && navMenuConfig.getMenuItems() != null && navMenuConfig.getMenuItems().length != 0)
				return saveNavMenuConfig(navMenuConfig);
		}
		catch (AppException e1) {
			Logger.e("App Exception while trying to load remote Navigation Menu configuration");
			if (e1.getError() != null)
				mErrorCode = e1.getError().getError();
		}
		catch (Exception e1) {
			Logger.e("Exception while trying to load remote Navigation Menu configuration");
		}
		return false;
 	}
 	
	private boolean saveNavMenuConfig(NavMenuConfig navMenuConfig) {
		final String prefFile = "NavMenuConfig";
		return PreferencesManager.Instance.storeKeyValue(String.class, prefFile, prefFile, new Gson().toJson(navMenuConfig, NavMenuConfig.class));	
 	}
 	
	/**
	 * Blocks the caller until CloudTask counts the latch down. CloudTask does that after its catch
	 * blocks, so the wait ends whether the fetch succeeds or fails. Returning from await also
	 * makes CloudTask's replacement of mConfig visible to this thread.
	 */
	private boolean loadSync() {
		CountDownLatch latch;
		boolean bReturnVal = true;
		int i;
		
		// Load local preferences first...
		loadFromPreferences();
		
		latch = new CountDownLatch(1);

		// Load cloud data...
		new CloudTask(latch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		try {
			latch.await();
		}
		catch (InterruptedException e) {
			Logger.d("Interrupted while loading server configuration...");
			// On interrupt the method returns false, so getConfigStr throws and mLoaded stays
			// false.
			return false;
		}
		Logger.d(String.format("Completed loading server configuration information [%d entries].", mConfig.size())); 
		
		// Return true if and only if there are no blank strings in the configuration...
		bReturnVal = true;
		for (i = 0;i<mConfig.size();i++) {
			Logger.d(String.format("Server configuration [%d, %s]", i, mConfig.valueAt(i)));
			if (TextUtils.isEmpty(mConfig.valueAt(i))) {
				bReturnVal = false;
			}
		}
		
		return bReturnVal;
	}
	
	private void loadFromPreferences() {
		// A missing value or invalid JSON leaves an empty ConfigInfo. loadConfigInfo then puts
		// null for each required URL, which later fails the emptiness check.
		String s = PreferencesManager.Instance.retrieveValue(String.class, "ServerConfig", PREF_KEY, null);
		ConfigInfo configInfo = new ConfigInfo(); 
		
        try {
        	if (!TextUtils.isEmpty(s)) {
        		configInfo = new Gson().fromJson(s, ConfigInfo.class);
        	}
        }
        catch(JsonSyntaxException jse) {
            Logger.logException(jse);
            Logger.e("Error - Config info JSON read from the preferences file is Invalid.");
        }

        loadConfigInfo(configInfo);
	}
	
	
	// Return the build number of the current menu Config on file
	public String getMenuConfigVersion() {
		// Null when no server response has stored a build number yet.
		String version = PreferencesManager.Instance.retrieveValue(String.class, "ServerConfig", PREF_NAV_MENU_VERSION, null);
		return version;
	}
	
	
	// Reset the build number for local menu config stored on file.
	public void resetMenuConfigVersion() {
		PreferencesManager.Instance.storeKeyValue(String.class, "ServerConfig", PREF_NAV_MENU_VERSION, null);
	}
	
	/**
	 * The menu build number is stored before validation, so it is saved even when parseServerData
	 * rejects the rest. Returns 0 on success, 3 for missing required URLs and 2 for a JSON error.
	 */
	private int loadFromServer() throws Exception {
		ConfigInfo data = ConfigService.Instance.getServerConfig();
		
		/* Store Menu Version */
		if(data != null && !TextUtils.isEmpty(data.appMenuBuildNo)) {
			PreferencesManager.Instance.storeKeyValue(String.class, "ServerConfig", PREF_NAV_MENU_VERSION, data.appMenuBuildNo);			
		}
		
		return parseServerData(data);
	}
	
	private int parseServerData(ConfigInfo data) {
		int retVal = 0;
		
		// If any of the five URLs is missing, e.g. an empty imageBaseUrl, the result is 3 and both
		// preferences and mConfig are left as they were.
		if (data == null || TextUtils.isEmpty(data.contentPagesBaseUrl) || TextUtils.isEmpty(data.imageBaseUrl)
				|| TextUtils.isEmpty(data.staticImageBaseUrl) || TextUtils.isEmpty(data.videoBaseUrl)
				|| TextUtils.isEmpty(data.audioBaseUrl)) {
			Logger.e("Error - Invalid Server configuration values received. Discarding...");	
			retVal = 3;
		}
		else {
			try {
				/* Store config values to Preferences */
				PreferencesManager.Instance.storeKeyValue(String.class, "ServerConfig", PREF_KEY, new Gson().toJson(data, ConfigInfo.class));
				loadConfigInfo(data);
			}
		    catch(JsonSyntaxException jse) {
		        Logger.logException(jse);
		        Logger.e("Error - Invalid Server configuration JSON.");	
		        retVal = 2;
		    }
		}
		
		return retVal;
	}
	
	/**
	 * Optional URLs and build numbers are added only when non-empty. Because the array is new, an
	 * optional entry from an earlier load disappears when the new data omits it.
	 */
	private void loadConfigInfo(ConfigInfo configInfo) {
		mConfig = new SparseArray<String>();

        //Content Base URLs
		mConfig.put(ServerConfig.ContentPagesBaseUrl.ordinal(), configInfo.contentPagesBaseUrl);
		mConfig.put(ServerConfig.ImageBaseUrl.ordinal(), configInfo.imageBaseUrl);
		mConfig.put(ServerConfig.VideoBaseUrl.ordinal(), configInfo.videoBaseUrl);
		mConfig.put(ServerConfig.AudioBaseUrl.ordinal(), configInfo.audioBaseUrl);
		mConfig.put(ServerConfig.StaticImageBaseUrl.ordinal(), configInfo.staticImageBaseUrl);
		if(!TextUtils.isEmpty(configInfo.esBaseUrl)) 
			mConfig.put(ServerConfig.ESBaseUrl.ordinal(), configInfo.esBaseUrl);
		if(!TextUtils.isEmpty(configInfo.configBaseUrl)) 
			mConfig.put(ServerConfig.ConfigBaseUrl.ordinal(), configInfo.configBaseUrl);
		if(!TextUtils.isEmpty(configInfo.appMenuBuildNo)) 
			mConfig.put(ServerConfig.AppMenuBuildNo.ordinal(), configInfo.appMenuBuildNo);
		if(!TextUtils.isEmpty(configInfo.adsConfigBuildNo)) 
			mConfig.put(ServerConfig.AdsConfigBuildNo.ordinal(), configInfo.adsConfigBuildNo);
		
		//Ads Config
		SparseArray<String> adsConfig = new SparseArray<String>();
		// Most ad values default to "0" or "false" when empty, e.g. an empty version is stored as
		// "0". Keys 508 and 511 to 513 are passed through unchanged, even when null.
		adsConfig.put(500, (TextUtils.isEmpty(configInfo.version)) ? "0" : configInfo.version);
		// Key 501 is set only when Config's boolean 501 is already true.
		if(Config.Instance.getConfigBoolVal(501))
			adsConfig.put(501, (TextUtils.isEmpty(configInfo.NativeAdsSupported)) ? "false" : configInfo.NativeAdsSupported);
		adsConfig.put(504, (TextUtils.isEmpty(configInfo.BannerFreshTime)) ? "0" : configInfo.BannerFreshTime);
		adsConfig.put(505, (TextUtils.isEmpty(configInfo.FeedAdRefreshTime)) ? "0" : configInfo.FeedAdRefreshTime);
		adsConfig.put(502, (TextUtils.isEmpty(configInfo.FeedAdStartPos)) ? "0" : configInfo.FeedAdStartPos);
		adsConfig.put(503, (TextUtils.isEmpty(configInfo.FeedAdIntervel)) ? "0" : configInfo.FeedAdIntervel);
		adsConfig.put(506, (TextUtils.isEmpty(configInfo.FullscreenCloseTime)) ? "0" : configInfo.FullscreenCloseTime);
		adsConfig.put(507, (TextUtils.isEmpty(configInfo.adReloadTime)) ? "0" : configInfo.adReloadTime);
		//'Livestream' Video Feed URL from server...
		adsConfig.put(508, configInfo.LiveVideoFeedUrl);
		adsConfig.put(509, (TextUtils.isEmpty(configInfo.TeamstandingsClientSort)) ? "false" : configInfo.TeamstandingsClientSort);
		// Only null is replaced here, so an empty string passes through.
		adsConfig.put(510, (configInfo.FeedBlockImageHeight == null) ? "0" : configInfo.FeedBlockImageHeight);
		adsConfig.put(511, configInfo.NewsFeedName);
		adsConfig.put(512, configInfo.SocialFeedName);
		adsConfig.put(513, configInfo.DisableLiveScorecard);
		
		
		//Populate Ads/App Configuration in Config
		Config.Instance.loadAppConfig(adsConfig);
	}
    
    /**
     * Non-static inner class, so it writes the enclosing singleton's mErrorCode and, through
     * loadFromServer, its mConfig.
     */
    class CloudTask extends AsyncTask<Void, Void, Boolean> {
    	CountDownLatch mLatch = null;
    	
    	public CloudTask(CountDownLatch l) {
    		super();
    		mLatch = l;
    	}
    	
        @Override
        protected Boolean doInBackground(Void... params) {
           // Renames the pooled thread it runs on; the name stays on that thread after this task
           // ends.
           Thread.currentThread().setName("ServerMgrCloudAsyncTask");
           Boolean ret = false;
           
			try {
				mErrorCode = loadFromServer();
			}
			catch (AppException e) {
				Logger.e("App Exception while trying to load server configuration");
				if (e.getError() != null)
					mErrorCode = e.getError().getError();
			}
			catch (Exception e) {
				Logger.e("Exception while trying to load server configuration");
			}
		
			mLatch.countDown();
			// Always false; loadSync decides success by checking mConfig after the latch, not from
			// this value.
			return ret;
        }
 
        @Override
        protected void onPostExecute(Boolean result) {
        }
 
    }
}
