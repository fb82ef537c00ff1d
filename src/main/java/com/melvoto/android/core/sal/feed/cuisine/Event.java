package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvoto.android.core.sal.feed.EventFeedBlock;

import java.util.Date;

/**
 * An event of the cuisine schedule (a demo, tasting or show); ticketOnSale is when tickets go on
 * sale. Its parcel holds the EventFeedBlock fields, then the field below.
 */
public class Event extends EventFeedBlock implements Parcelable {
    private Date ticketOnSale;

    public Event() {
    }

    public Event(Parcel in) {
        super(in);
        ticketOnSale = readDate(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        writeDate(parcel, ticketOnSale);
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

    public Date getTicketOnSale() {
        return ticketOnSale;
    }
}
