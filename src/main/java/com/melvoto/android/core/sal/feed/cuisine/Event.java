package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.symenix.android.base.sal.MapPin;
import com.melvoto.android.core.sal.feed.EventFeedBlock;

import java.util.Date;

/**
 * An event of the cuisine schedule (a demo, tasting or show) with its presenting chefs, parking
 * link and map pins; ticketOnSale is when tickets go on sale. Its parcel holds the EventFeedBlock
 * fields, then the fields below in writeToParcel order (the pins as a JSON string).
 */
public class Event extends EventFeedBlock implements Parcelable {
    private String buyParkingUrl;
    private Date ticketOnSale;
    private Chef[] chefs;
    private MapPin[] mapPins;

    public Event() {
    }

    public Event(Parcel in) {
        super(in);
        buyParkingUrl = in.readString();
        ticketOnSale = readDate(in);
        chefs = in.createTypedArray(Chef.CREATOR);
        String pins = in.readString();
        mapPins = pins == null ? null : new Gson().fromJson(pins, MapPin[].class);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(buyParkingUrl);
        parcel.writeLong(ticketOnSale == null ? 0 : ticketOnSale.getTime());
        parcel.writeTypedArray(chefs, flags);
        parcel.writeString(mapPins == null ? null : new Gson().toJson(mapPins, MapPin[].class));
    }

    /** A date parcelled as 0 comes back as null. */
    private static Date readDate(Parcel in) {
        long ms = in.readLong();
        return ms == 0 ? null : new Date(ms);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public void setEventStartTime(Date date) {
        eventStartTime = date;
    }

    public void setEventEndTime(Date date) {
        eventEndTime = date;
    }

    public String getBuyParkingUrl() {
        return buyParkingUrl;
    }

    public Date getTicketOnSale() {
        return ticketOnSale;
    }

    public Chef[] getChefs() {
        return chefs;
    }

    public MapPin[] getMapPins() {
        return mapPins;
    }
}
