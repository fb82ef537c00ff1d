/*
 * Receives Urban Airship push callbacks, logs each one, and cancels the notification it last
 * displayed whenever a new foreground or background push arrives. The static mLastNotificationID
 * links the methods: onPushReceived writes it after handlePushMessage has read it, cancelled that
 * notification and reset it to -1. handlePushMessage also reads the id, modelDefinitionID and
 * isSilent values from the payload, but only logs them. Opening a notification records analytics
 * events.
 */
package com.symenix.android.push.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationReceiver extends BaseIntentReceiver
{
	private static String mLogTag = "PUSH_NOTIFICATION_RECEIVER";
	
	/**
	 * Static, so the id survives across receiver instances; -1 means there is nothing to cancel.
	 */
	static int mLastNotificationID = -1;
	
	@Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) 
    {
        Logger.d(mLogTag, "Channel registration updated. Channel Id:" + channelId);
    }
    
    @Override
    protected void onChannelRegistrationFailed(Context context) 
    {
        Logger.d(mLogTag, "Channel registration failed.");
    }
    
    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) 
    {
        Logger.d(mLogTag, "Received push notification. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);
        // Handling must run before the new id is stored, or handlePushMessage would cancel the
        // notification that was just posted.
        handlePushMessage(context, message, false);
        
        mLastNotificationID = notificationId;
    }
    
    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) 
    {
    	Logger.d(mLogTag, "Received background push message: " + message);
        // Background pushes do not update mLastNotificationID, so the next push still cancels the
        // last displayed notification.
        handlePushMessage(context, message, true);
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) 
    {
        Logger.d(mLogTag, "User clicked notification. Alert: " + message.getAlert());
        
        //record analytics event and Google Analytics
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
        {
	        Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
	    	map.put(AnalyticsEventProperty.action, "OPEN");
	    	map.put(AnalyticsEventProperty.msg, message.getAlert());
	        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_OPENED, map);
        }
        
    	// The Google event is sent even when AnalyticsSupported is false, with the notification id
    	// passed as the event value.
    	AnalyticsManager.Instance.trackGoogleEventWithValue("Push Notifications", "Notification Opened", message.getAlert(), notificationId, 0, "", false);
        return false;
    }
    
    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground)
    {
    	Logger.d(mLogTag, "User clicked notification button. Button ID: " + buttonId + " Alert: " + message.getAlert());
    	
    	return false;
    }
    
    @Override
    protected void onNotificationDismissed(Context context, PushMessage message, int notificationId) 
    {
        Logger.d(mLogTag, "Notification dismissed. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);
    }
    
    private void handlePushMessage(Context context, PushMessage message, boolean background)
    {
    	//get the notification manager
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	//delete the last notification (if it exists)
    	if(mLastNotificationID != -1)
    	{
	    	// Both branches reset the id to -1, so a failed cancel is not retried on the next
	    	// push.
	    	try
			{
				notificationManager.cancel(mLastNotificationID);
				mLastNotificationID = -1;
			}
			catch (Exception e) 
			{
				Logger.d(mLogTag, String.format("Error deleting last push message: id:%d", mLastNotificationID));
				Logger.logException(mLogTag, e);
				mLastNotificationID = -1;
			}
    	}
    	
        //extract notification data
        Bundle payload = message.getPushBundle();
        // Missing keys give null strings and a false isSilent, which the log below shows as "NULL"
        // and false.
        String id = payload.getString("id");
        String modelDefinitionID = payload.getString("modelDefinitionID");
        boolean isSilent = payload.getBoolean("isSilent");

        //show the output
        Logger.d(mLogTag, String.format("Received push message: id:%s, modelDefId:%s, isSilent:%s, isBackgroundPush:%s", 
        		id == null ? "NULL" : id, 
        				modelDefinitionID == null ? "NULL" : modelDefinitionID, 
        						isSilent, background));
    }


}
