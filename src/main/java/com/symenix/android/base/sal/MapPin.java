package com.symenix.android.base.sal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pin on the venue map that a feed item points at; the id is looked up for the map URL. Its
 * parcel holds the id.
 */
public class MapPin implements Parcelable {
    private int id;

    public MapPin() {
    }

    private MapPin(Parcel in) {
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
    }

    public static final Parcelable.Creator<MapPin> CREATOR = new Parcelable.Creator<MapPin>() {
        public MapPin createFromParcel(Parcel in) {
            return new MapPin(in);
        }

        public MapPin[] newArray(int size) {
            return new MapPin[size];
        }
    };

    public int getId() {
        return id;
    }
}
