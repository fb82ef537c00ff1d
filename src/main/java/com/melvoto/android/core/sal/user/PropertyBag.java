package com.melvoto.android.core.sal.user;

/**
 * A named user property kept on the user server, e.g. FavoriteSports with the comma-separated
 * ids of the chosen sports. It is the body of POST /propertybag.
 */
public class PropertyBag {
    private String name;
    private String value;

    public PropertyBag(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
