package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;

/**
 * A push tag of a category, as in the categories JSON. The array is stored as JSON with the
 * category and read back later as com.symenix.android.base.interfaces.NotificationTags, so the
 * field names here are the JSON keys both sides use.
 */
public class NotificationTags implements Serializable {
    private String tagName;
    private String tagCode;
    private boolean tagDefaultEnabled;
}
