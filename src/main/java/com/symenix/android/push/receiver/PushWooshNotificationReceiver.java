/*
 * Hooks into Pushwoosh delivery to send Google analytics events. A content id is read from each
 * message's custom JSON data: once when the message is received, and twice more after the opening
 * activity has been started. Messages without a usable content id send no events.
 */
package com.symenix.android.push.receiver;

import android.text.TextUtils;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.util.Logger;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushWooshNotificationReceiver extends NotificationServiceExtension {

    @Override
    public boolean onMessageReceived(PushMessage message) {
        //Analytics tracking for received pushes.
        if(getContentIdFromMessage(message) != null)
        {
            // getContentIdFromMessage parses the JSON again on each call, so a message is parsed
            // twice here.
            AnalyticsManager.Instance.trackGoogleEvent("Push Notification", "Notification Received", getContentIdFromMessage(message), null, null, null, null, null, 0, false, null, null);
        }
        //Return false for Pushwoosh to show the notification.
        return false;
    }

    @Override
    protected void startActivityForPushMessage(PushMessage message) {
        //Analytics tracking for opened pushes.
        super.startActivityForPushMessage(message);
        if(getContentIdFromMessage(message) != null) {
            AnalyticsManager.Instance.trackGoogleEvent("Push Notification", "Notification Opened", getContentIdFromMessage(message), null, null, null, null, null, 0, false, null, null);
            AnalyticsManager.Instance.trackGoogleEvent("Content", "Notification Tapped", getContentIdFromMessage(message), null, null, null, null, null, 0, false, null, null);
        }
    }

    /**
     * Returns the id as a string, or null when there is no custom data, no hopscotch_data, no
     * contentType, an empty contentType, or a parse error. For example, custom data with
     * hopscotch_data holding {"contentType":"x","contentParam":{"id":42}} gives "42", and a
     * contentParam with no id gives "0".
     */
    private String getContentIdFromMessage(PushMessage message)
    {
        String msg = message.getCustomData();

        //parse the json string
        try
        {
            if(msg!=null)
            {
                JSONObject mainObj = new JSONObject(msg);
                if(mainObj.has("hopscotch_data"))
                {
                    // getString also accepts a nested object and returns its JSON text, so
                    // hopscotch_data may be sent either as a string or as an object.
                    JSONObject dataObject = new JSONObject(mainObj.getString("hopscotch_data"));
                    if(dataObject.has("contentType")) {

                        String contentType =  dataObject.getString("contentType");
                        if(!TextUtils.isEmpty(contentType)) {
                            // A missing or non-object contentParam throws JSONException, which is
                            // caught below and gives null.
                            JSONObject contentParam =  dataObject.getJSONObject("contentParam");
                            String id =  String.valueOf(contentParam.has("id") ? contentParam.getInt("id") : 0);

                            return id;
                        }
                        else
                            Logger.e("Error - Invalid deep link - content type is empty.");
                    }

                }

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
