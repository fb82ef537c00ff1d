/*
 * Handles the user's answer to a location-services prompt. The parent passes the choice to allow;
 * on Android M and later, without fine-location permission, the fragment requests it and continues
 * in onRequestPermissionsResult, otherwise it goes straight to enableGeo. enableGeo always moves
 * on to the main page. On acceptance it stores the preference, turns on geo and push geo tracking
 * and may open the location settings screen, then records the choice to analytics when analytics
 * is configured.
 */
package com.melvoto.android.core.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.db.PreferencesManager;

public class GeoLocationPromptFragment extends NotificationPromptFragment {

	/**
	 * The request code lets onRequestPermissionsResult tell that a result belongs to this prompt.
	 */
	private static final int REQUEST_ACCESS_FINE_LOCATION = 3423;

	final PushNotificationHelper pushHelper = 
	CoreApplication.getInstance().getPushNotificationHelper();

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater,
			@Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_geo_location_user_prompt,
				null, false);
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The prompt is marked as run as soon as the screen appears, whether the user accepts,
		// declines or leaves.
		RunOnce.GeoLocationsPrompt.setHasRun();
	}

	@Override
	protected void allow(final boolean isAllowed) {
		if (isAllowed) {
			// Runtime permission checks exist only from M onward; below that the install-time
			// grant applies, so enableGeo(true) runs directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& getActivity().checkSelfPermission(
							android.Manifest.permission.ACCESS_FINE_LOCATION) 
			!= PackageManager.PERMISSION_GRANTED) {
							
				this.requestPermissions(
						new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 
						REQUEST_ACCESS_FINE_LOCATION);
			} else {
				enableGeo(true);
			}
		} else {
			enableGeo(false);
		}
	}

	private void enableGeo(final boolean isEnabled) {
		// Navigation comes first for both answers, so the user reaches the main page even when geo
		// is declined.
		navigateToMainPage();
		if (isEnabled) {
			PreferencesManager.Instance.storeKeyValue(Boolean.class,
					"permission", "proximityServices", true);
			
			GeoManager.Instance.enableGeo(getActivity());
			CoreApplication.getInstance().getPushNotificationHelper()
					.enableGeoTracking(true);
			
			 boolean locationOff = PermissionHelper
					.Instance.checkDeviceLocationSettings(getActivity());
			// When the check returns true, the system location settings screen opens so the user
			// can switch location on.
			if (locationOff) {
				Intent myIntent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getActivity().startActivity(myIntent);
			}
		}
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			AnalyticsManager.Instance
					.recordFlurryAnalytics( isEnabled ? 
							AnalyticsEvent.ACTION_GEO_LOCATIONS_ACCEPTED.toString() : 
								AnalyticsEvent.ACTION_GEO_LOCATIONS_DECLINED.toString(), 
												null);
			
			// The action and label follow the answer: acceptance sends "Allow Location Services"
			// and "Accept", decline sends "Decline Location Services" and "Decline".
			AnalyticsManager.Instance.trackGoogleEvent(
					 "Onboarding", 
					 isEnabled ? "Allow Location Services": "Decline Location Services", 
					 isEnabled ? "Accept":"Decline", null, null, null, 
					 null, null, AuthManager.Instance.getLoginState(), 
					 pushHelper.getUserPushPreference(), 
					 null, null);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			@NonNull final String[] permissions,
			@NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_ACCESS_FINE_LOCATION: {
			// An empty result means the request was cancelled
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				enableGeo(true);
				PermissionHelper.Instance.onRequestContactPermission(getActivity(), 
						false);
			} else {
				enableGeo(false);
			}
		}
		}
	}
}
