package com.symenix.android.events.bll;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.DeepLinkManager;

public class EventsDeepLinkManager extends DeepLinkManager {

	/**
	 * This function is a dispatcher of sorts. If the deep link is event related, we will handle it here.
	 * If not, our parent implementation will worry about it.
	 */
	@Override
	public void handleDeepLink(Activity callingActivity, String contentType,
			String contentPath, int modelDefinitionID, int objectID)
			throws AppException {

		// Only links that this class does not handle reach the parent dispatcher.
		if (handleEventAppDeepLinks(callingActivity, contentType, contentPath,
				modelDefinitionID, objectID) == false)
			super.handleDeepLink(callingActivity, contentType, contentPath,
					modelDefinitionID, objectID);

	}

	/**
	 * Helper function to determine if the deep link is event related, and if so, handle/route it.
	 */
	private boolean handleEventAppDeepLinks(Activity callingActivity,
			String contentType, String contentPath, int modelDefinitionID,
			int objectID) {
		// return value is a flag indicating whether we have processed the deep link or not.
		boolean handled = false;
		
		// A null or empty content type is never handled here.
		if (TextUtils.isEmpty(contentType) == true)
			return handled;

		// Content types match case-insensitively. Event links always count as handled, and Section
		// links currently never do.
		if ("Section".equalsIgnoreCase(contentType)) {
			handled = handleBasicDeepLink(callingActivity, contentPath);
		} else if ("Event".equalsIgnoreCase(contentType)) {
			handleEventDeepLink(callingActivity, objectID);
			handled = true;
		}

		return handled;
	}
  
	/**
	 * Section deep links are not handled here, so this always reports them as unhandled.
	 */
	private boolean handleBasicDeepLink(Activity callingActivity,
			String contentPath) {
		boolean handled = false;
		
		return handled;
	}
	/**
	 * If the deep link points to a specific event, route there.
	 */
	private void handleEventDeepLink(Activity callingActivity, int objectID) {
		Intent intent = new Intent(callingActivity, EventActivity.class);

		// The target activity reads the event IDs from the "data" extra.
		intent.putExtra("data", new int[] { objectID });
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		
		///Custom navigation back to this deep linked page
		if (AuthManager.Instance.getLoginState() == 0) {
			Intent landingIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
			landingIntent.putExtra("nextintent",
					intent);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			CoreApplication.getInstance().localBroadcast(landingIntent);
		} else {
			callingActivity.startActivity(intent);
		}

	}

}
