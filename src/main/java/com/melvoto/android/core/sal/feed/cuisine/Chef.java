package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

/**
 * A chef of the cuisine feeds, with the restaurants the chef works at. Its parcel holds the
 * FeedBlockDataEx fields, then the restaurants.
 */
public class Chef extends FeedBlockDataEx implements Parcelable {
    private Restaurant[] restaurants;

    public Chef() {
    }

    public Chef(Parcel in) {
        super(in);
        restaurants = in.createTypedArray(Restaurant.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeTypedArray(restaurants, flags);
    }

    public static final Parcelable.Creator<Chef> CREATOR = new Parcelable.Creator<Chef>() {
        public Chef createFromParcel(Parcel in) {
            return new Chef(in);
        }

        public Chef[] newArray(int size) {
            return new Chef[size];
        }
    };

    public Restaurant[] getRestaurants() {
        return restaurants;
    }

    /**
     * Joins the titles of the given chefs with ", ", skipping null chefs and empty titles, so two
     * chefs "A" and "B" give "A, B". Returns null when there is no title to join.
     */
    public static String getCSV(Chef[] chefs) {
        return joinTitles(chefs);
    }

    static String joinTitles(FeedBlockDataEx[] blocks) {
        if (blocks == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (FeedBlockDataEx block : blocks) {
            if (block != null && !TextUtils.isEmpty(block.getTitle())) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(block.getTitle());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
