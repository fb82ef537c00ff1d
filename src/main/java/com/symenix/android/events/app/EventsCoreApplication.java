package com.symenix.android.events.app;

import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.events.activity.EventsMainActivity;
import com.symenix.android.events.bll.EventsDeepLinkManager;
import com.symenix.android.myrewards.activity.RewardRedeemActivity;
import com.symenix.android.myrewards.activity.RewardsTabStripActivity;
import com.symenix.android.venueinfo.activity.VenueInfoActivity;
import com.melvoto.android.core.app.CoreApplication;

/**
 * Application subclass that plugs the events deep link manager and main activity into the core
 * application.
 */
public class EventsCoreApplication extends CoreApplication {
	
	/**
	 * Override to provide an instance of DeepLinkHandler configured with your custom logic.
	 * You can add custom deep link handling by extending DeepLinkManager with custom functionality
	 * and providing that class here to be offered to manage and handle deep links received
	 * during the execution of the app.
	 */
	@Override
	public DeepLinkHandler getDeepLinkManager() {
		// Change to your customized DeepLinkManager as needed.
		return new EventsDeepLinkManager();
	}
	
	/**
	 * Provides the class for the main activity used in the app.
	 */
	@Override
	public Class getMainActivity() {
		return EventsMainActivity.class;
	}
	
	/**
	 * There may be additional logic needed to determine which activity to start based on a given URI.
	 * For instance, a URI could have multiple links to distinguish between subsections of the app
	 * that the MainActivity is associated with.
	 * 
	 * You can inspect the passed URI for segments or other properties and return whichever activity class
	 * should be started in response to a link navigation.
	 */
	@Override
	public Class getLaunchActivityFromUri(IntentUri intentUri) {
		
		// Return the activity class from which to start the launch with associated with the URI segment, else
		// defer to the parent implementation.
		if (intentUri != null) {
			// Segments are checked in this order and the first match wins, so a URI holding both
			// myrewards and venueinfo opens the rewards screen.
			if (intentUri.containsSegment("myrewards")) {
				return RewardsTabStripActivity.class;
			} else if (intentUri.containsSegment("redeemreward")) {
				return RewardRedeemActivity.class;
			} else if (intentUri.containsSegment("home") ||
						intentUri.containsSegment("tab_webview") ||
						intentUri.containsSegment("tab_webview_2")) {
				return EventsMainActivity.class;
			} else if (intentUri.containsSegment("venueinfo")) {
				return VenueInfoActivity.class;
			}
		}
		
		// A null URI, or one with none of these segments, is left to the parent implementation.
		return super.getLaunchActivityFromUri(intentUri);
	}
	
}
