package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A map pin: a detailed feed item with a position. detailsURL (from FeedBlockData) is the map page
 * for the pin and category names the pin group ("Attractions", "Food and Drink", ...). Its parcel
 * holds the FeedBlockDataEx fields, then lat and longitude.
 */
public class MapFeedBlock extends FeedBlockDataEx implements Parcelable {
    private String lat;
    private String longitude;

    public MapFeedBlock() {
    }

    public MapFeedBlock(Parcel in) {
        super(in);
        lat = in.readString();
        longitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(lat);
        parcel.writeString(longitude);
    }

    public static final Parcelable.Creator<MapFeedBlock> CREATOR = new Parcelable.Creator<MapFeedBlock>() {
        public MapFeedBlock createFromParcel(Parcel in) {
            return new MapFeedBlock(in);
        }

        public MapFeedBlock[] newArray(int size) {
            return new MapFeedBlock[size];
        }
    };

    public String getLat() {
        return lat;
    }

    public String getLongitude() {
        return longitude;
    }
}
