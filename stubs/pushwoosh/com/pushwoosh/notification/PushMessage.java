// Stand-in for the Pushwoosh SDK (not served): the notification hooks the app overrides, no remote service.
package com.pushwoosh.notification;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** A push payload; its custom data is the JSON text under "u". */
public class PushMessage {

    private final Bundle mData;

    public PushMessage(Bundle data) {
        mData = data;
    }

    /** The sender's custom JSON, or null when the push has none. */
    public String getCustomData() {
        return mData.getString("u");
    }

    /** The whole payload as JSON, as the app gets it when the push is opened. */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (String key : mData.keySet()) {
            try {
                json.put(key, JSONObject.wrap(mData.get(key)));
            } catch (JSONException e) {
                // a key that JSON cannot hold is left out
            }
        }
        return json;
    }
}
