package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.symenix.android.base.sal.MapPin;

import java.util.Date;

/**
 * A business (exhibitor, attraction, recipe or restaurant place) shown on the map and in lists. It
 * is a map pin itself and can point at further pins through mapPins. Its parcel holds the
 * MapFeedBlock fields, then the pins as a JSON string.
 */
public class BusinessFeedBlock extends MapFeedBlock implements Parcelable {
    private MapPin[] mapPins;

    public BusinessFeedBlock() {
    }

    public BusinessFeedBlock(Parcel in) {
        super(in);
        String pins = in.readString();
        mapPins = pins == null ? null : new Gson().fromJson(pins, MapPin[].class);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mapPins == null ? null : new Gson().toJson(mapPins, MapPin[].class));
    }

    public static final Parcelable.Creator<BusinessFeedBlock> CREATOR = new Parcelable.Creator<BusinessFeedBlock>() {
        public BusinessFeedBlock createFromParcel(Parcel in) {
            return new BusinessFeedBlock(in);
        }

        public BusinessFeedBlock[] newArray(int size) {
            return new BusinessFeedBlock[size];
        }
    };

    public MapPin[] getMapPins() {
        return mapPins;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
