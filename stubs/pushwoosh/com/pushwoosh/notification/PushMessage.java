// Stand-in for the Pushwoosh SDK (not served): the notification hooks the app overrides, no remote service.
package com.pushwoosh.notification;

import android.os.Bundle;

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
}
