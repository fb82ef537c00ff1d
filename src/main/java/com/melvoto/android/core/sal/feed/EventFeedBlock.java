package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.sal.MapPin;
import com.melvoto.android.core.sal.feed.cuisine.Chef;

import java.util.Date;

/**
 * A scheduled event of the event feeds, with its presenting chefs, parking link and map pins. Feed
 * date 1 and 2 are the event start and end, which the feed managers use for sorting and day
 * grouping. Its parcel holds the FeedBlockDataEx fields, then the fields below in writeToParcel
 * order.
 */
public class EventFeedBlock extends FeedBlockDataEx implements Parcelable {
    protected Date eventStartTime;
    protected Date eventEndTime;
    private String doors;
    private ImageInfo displayImage3;
    /** Offset between local and UTC time for the event targets, as the server sends it. */
    private String eventTimeDifference;
    private String buyParkingUrl;
    private Chef[] chefs;
    private MapPin[] mapPins;

    public EventFeedBlock() {
    }

    public EventFeedBlock(Parcel in) {
        super(in);
        eventStartTime = readDate(in);
        eventEndTime = readDate(in);
        doors = in.readString();
        displayImage3 = in.readParcelable(ImageInfo.class.getClassLoader());
        eventTimeDifference = in.readString();
        buyParkingUrl = in.readString();
        chefs = in.createTypedArray(Chef.CREATOR);
        mapPins = in.createTypedArray(MapPin.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        writeDate(parcel, eventStartTime);
        writeDate(parcel, eventEndTime);
        parcel.writeString(doors);
        parcel.writeParcelable(displayImage3, 0);
        parcel.writeString(eventTimeDifference);
        parcel.writeString(buyParkingUrl);
        parcel.writeTypedArray(chefs, flags);
        parcel.writeTypedArray(mapPins, flags);
    }

    public static final Parcelable.Creator<EventFeedBlock> CREATOR = new Parcelable.Creator<EventFeedBlock>() {
        public EventFeedBlock createFromParcel(Parcel in) {
            return new EventFeedBlock(in);
        }

        public EventFeedBlock[] newArray(int size) {
            return new EventFeedBlock[size];
        }
    };

    @Override
    public long getFeedDate1() {
        return eventStartTime == null ? 0 : eventStartTime.getTime();
    }

    @Override
    public long getFeedDate2() {
        return eventEndTime == null ? 0 : eventEndTime.getTime();
    }

    public Date getEventStarttime() {
        return eventStartTime;
    }

    public Date getEventEndtime() {
        return eventEndTime;
    }

    public String getDoors() {
        return doors;
    }

    public ImageInfo getDisplayImage3() {
        return displayImage3;
    }

    public String getEventTimeDifference() {
        return eventTimeDifference;
    }

    public String getBuyParkingUrl() {
        return buyParkingUrl;
    }

    public Chef[] getChefs() {
        return chefs;
    }

    public MapPin[] getMapPins() {
        return mapPins;
    }
}
