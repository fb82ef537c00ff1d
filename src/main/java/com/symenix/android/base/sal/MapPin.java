package com.symenix.android.base.sal;

/**
 * A pin on the venue map that a feed item points at; the id is looked up for the map URL.
 */
public class MapPin {
    private int id;

    public int getId() {
        return id;
    }
}
