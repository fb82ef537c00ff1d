/*
 * Hosts a single feed list fragment whose kind and surrounding layout come from a raw config
 * resource. initConfig loads a GenericFeed1ActivityConfig once, before super.onCreate. The config
 * then decides the layout variant, the fragment type and the up-navigation target. The launching
 * intent's extras go to the fragment, and ads are registered on resume and unregistered on pause
 * when native ads are enabled.
 */
package com.symenix.android.events.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.EventFeedListFragment;
import com.symenix.android.events.fragment.GenericFeedList1Fragment;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.activity.GenericFeed1ActivityConfig;

public class GenericFeed1Activity extends BaseActivity {

    /**
     * Loaded by initConfig and then read by onCreate, bindWidgets and up navigation; it is not
     * reloaded while it is set.
     */
    private GenericFeed1ActivityConfig mConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so mConfig is set before any other step of creation.
        initConfig();
        super.onCreate(savedInstanceState);

        // With no up target configured, the navigation-menu layout is used if left navigation is
        // on, otherwise the plain layout; with a target, the up-button layout is used. All three
        // show activity_exhibitor_feed.
        if (TextUtils.isEmpty(mConfig.getNavigateUpIntent())){
            if (mConfig.isLeftNavigationEnabled()) {
                setContentViewWithNavigationMenu(R.layout.activity_exhibitor_feed);
            }else{
                setContentView(R.layout.activity_exhibitor_feed);
            }
        }else{
            setContentViewWithUp(R.layout.activity_exhibitor_feed);
        }

        bindWidgets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause checks the same flag, so each registration on resume is matched by an unregister
        // on pause as long as the flag does not change.
        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) 
        	registerForAds(AdDestination.ExhibitorFeed, AdPosition.Bottom);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) 
        	unregisterFromAds();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            try {
	                Intent upIntent = NavUtils.getParentActivityIntent(this);
	                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	                	// nothing to do here
	                }else {
	                	// Navigate up to the configured deep link.
                		if (upIntent == null) {
                                upIntent = new Intent(Intent.ACTION_VIEW);
                        }

	                	// The configured navigate-up string is parsed as the intent data; any
	                	// exception is logged and the base class then handles the item.
	                	upIntent.setData(Uri.parse(mConfig.getNavigateUpIntent()));	                		
		                NavUtils.navigateUpTo(this, upIntent);
                }
	                // Returns true even when no navigation happened, so the home press is
	                // consumed.
	                return true;
	            } catch (Exception e) {
	                    Logger.logException(e);
	            }
		}

		return super.onOptionsItemSelected(item);
	}

    private void initConfig(){
        // Loads only when mConfig is still unset, so repeated calls reuse the first object.
        if (mConfig == null){
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_generic_feed_1, GenericFeed1ActivityConfig.class);
        }
    }

    private void bindWidgets(){
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction trans = fm.beginTransaction();

        Fragment f = null;
        // Config type 5 selects the event feed list; every other value gets the generic list
        // fragment.
        switch (mConfig.getType()){
            case 5:
                f = new EventFeedListFragment();
                break;

            default:
                f = new GenericFeedList1Fragment();
                break;

        }

        // The launching intent's extras become the fragment's arguments when present.
        if (getIntent() != null && getIntent().getExtras() != null ){
            Bundle extra = getIntent().getExtras();
            f.setArguments(extra);
        }

        // Added into FragContainer, which therefore has to exist in activity_exhibitor_feed.
        trans.add(R.id.FragContainer, f);
        trans.commit();
    }
}
