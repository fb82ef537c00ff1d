package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;

import com.symenix.android.base.sal.MapPin;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

/**
 * A restaurant of the cuisine feeds. chefs are the linked chef items and otherChefs free text for
 * chefs without an item; menu is the URL of the menu page. Its parcel holds the FeedBlockDataEx
 * fields, then the fields below in writeToParcel order.
 */
public class Restaurant extends FeedBlockDataEx implements Parcelable {
    private Chef[] chefs;
    private String otherChefs;
    private String cuisine;
    private String menu;
    private MapPin[] mapPins;

    public Restaurant() {
    }

    public Restaurant(Parcel in) {
        super(in);
        chefs = in.createTypedArray(Chef.CREATOR);
        otherChefs = in.readString();
        cuisine = in.readString();
        menu = in.readString();
        mapPins = in.createTypedArray(MapPin.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeTypedArray(chefs, flags);
        parcel.writeString(otherChefs);
        parcel.writeString(cuisine);
        parcel.writeString(menu);
        parcel.writeTypedArray(mapPins, flags);
    }

    public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
        public Restaurant createFromParcel(Parcel in) {
            return new Restaurant(in);
        }

        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };

    public Chef[] getChefs() {
        return chefs;
    }

    public String getOtherChefs() {
        return otherChefs;
    }

    public String getCuisine() {
        return cuisine;
    }

    public String getMenu() {
        return menu;
    }

    public MapPin[] getMapPins() {
        return mapPins;
    }

    /**
     * Joins the titles of the given restaurants with ", ", skipping null items and empty titles.
     * Returns null when there is no title to join.
     */
    public static String getCSV(Restaurant[] restaurants) {
        return Chef.joinTitles(restaurants);
    }
}
