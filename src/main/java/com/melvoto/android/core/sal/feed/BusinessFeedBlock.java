package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.symenix.android.base.sal.MapPin;

import java.util.Date;

/**
 * A business (exhibitor, attraction, recipe or restaurant place) shown on the map and in lists. It
 * is a map pin itself and can point at further pins through mapPins. Its parcel holds the
 * MapFeedBlock fields, then the pins.
 */
public class BusinessFeedBlock extends MapFeedBlock implements Parcelable {
    private MapPin[] mapPins;

    public BusinessFeedBlock() {
    }

    public BusinessFeedBlock(Parcel in) {
        super(in);
        mapPins = in.createTypedArray(MapPin.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeTypedArray(mapPins, flags);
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
