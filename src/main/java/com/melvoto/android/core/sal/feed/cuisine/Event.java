package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;

import com.symenix.android.base.sal.MapPin;
import com.melvoto.android.core.sal.feed.EventFeedBlock;

import java.util.Date;

/**
 * An event of the cuisine schedule (a demo, tasting or show) with its presenting chefs, parking
 * link and map pins; ticketOnSale is when tickets go on sale. Its parcel holds the EventFeedBlock
 * fields, then the fields below in writeToParcel order.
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
        mapPins = in.createTypedArray(MapPin.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(buyParkingUrl);
        writeDate(parcel, ticketOnSale);
        parcel.writeTypedArray(chefs, flags);
        parcel.writeTypedArray(mapPins, flags);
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
