package com.melvoto.android.core.sal.user;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Reply of GET /propertybag/{name}: the stored property, or no data when it was never saved.
 */
public class PropertyBagResponse extends ServiceResponse {
    private PropertyBag data;

    /** The property's value, or null when the reply holds no property. */
    public String getValue() {
        return data == null ? null : data.getValue();
    }
}
