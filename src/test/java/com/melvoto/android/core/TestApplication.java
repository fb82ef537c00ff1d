package com.melvoto.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melvoto.android.core.app.CoreApplication;
import com.symenix.android.base.interfaces.AppEventAction;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.interfaces.DFPHelper;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;

/** The application of the tests until the app's own one compiles: no app helpers. */
public class TestApplication extends CoreApplication {
    @Override public AppEventAction processAppEvent(Context context, Intent intent) { return null; }
    @Override public Class getLandingActivity() { return null; }
    @Override public DeepLinkHandler getDeepLinkManager() { return null; }
    @Override public NavigationMenuHelper getNavigationMenuHelper() { return null; }
    @Override public PushNotificationHelper getPushNotificationHelper() { return null; }
    @Override public DFPHelper getDFPHelper() { return null; }
    @Override public CollegeStatsHelper getCollegeStatsHelper() { return null; }
    @Override public NativeAdHelper getNativeAdHelper(Activity activity) { return null; }
    @Override public Fragment getDynamicFragment() { return null; }
    @Override public String getDynamicFragmentTag() { return null; }
}
