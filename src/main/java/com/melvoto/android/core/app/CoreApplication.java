package com.melvoto.android.core.app;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvoto.android.core.bll.CollegeStatsManager;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.CollegeStatsHelper;

/**
 * The core app's application: the base application with the app's identity on the server and
 * the state that screens and services share.
 */
public abstract class CoreApplication extends BaseApplication {

    private ListenLiveBroadcastData mListenLiveData;

    public static CoreApplication getInstance() {
        return (CoreApplication) theInstance();
    }

    public String getChannelID() {
        return Config.Instance.getConfigStrVal(3);
    }

    public String getDestinationID() {
        return Config.Instance.getConfigStrVal(2);
    }

    /**
     * @return the scheme of the app's links, as in {@code <scheme>://home}
     */
    public String getAppScheme() {
        return Config.Instance.getConfigStrVal(5);
    }

    /**
     * @return the stats endpoints and score versions of R.raw.college_stats_config
     */
    @Override
    public CollegeStatsHelper getCollegeStatsHelper() {
        CollegeStatsManager.INSTANCE.init();
        return CollegeStatsManager.INSTANCE;
    }

    /**
     * Sends the intent to the receivers of this process.
     */
    public void localBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * @return what the listen-live audio is playing now, or null
     */
    public ListenLiveBroadcastData getListenLiveData() {
        return mListenLiveData;
    }

    public void setListenLiveData(ListenLiveBroadcastData listenLiveData) {
        mListenLiveData = listenLiveData;
    }
}
