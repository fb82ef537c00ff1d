package com.melvoto.android.core.sal.feed;

import android.os.Parcel;

import java.util.Date;

/**
 * Fields every feed item shares: its id, the model definition it was built from, its title and
 * the start, end and last-modified dates. Subclasses parcel these first by calling super(in) and
 * super.writeToParcel, so the order below is part of their parcel layout.
 */
public class FeedBlockInfoBase {
    public int id;
    public int modelDefinitionID;
    public String title;
    public boolean hidetitle;
    public Date startDate;
    public Date endDate;
    public Date modifiedDate;

    public FeedBlockInfoBase() {
    }

    public FeedBlockInfoBase(Parcel in) {
        id = in.readInt();
        modelDefinitionID = in.readInt();
        title = in.readString();
        hidetitle = in.readByte() != 0;
        startDate = readDate(in);
        endDate = readDate(in);
        modifiedDate = readDate(in);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(modelDefinitionID);
        parcel.writeString(title);
        parcel.writeByte((byte) (hidetitle ? 1 : 0));
        writeDate(parcel, startDate);
        writeDate(parcel, endDate);
        writeDate(parcel, modifiedDate);
    }

    /** A null date travels as -1; subclasses parcel their own dates the same way. */
    protected static void writeDate(Parcel parcel, Date date) {
        parcel.writeLong(date == null ? -1 : date.getTime());
    }

    protected static Date readDate(Parcel in) {
        long ms = in.readLong();
        return ms == -1 ? null : new Date(ms);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModelDefId() {
        return modelDefinitionID;
    }

    public String getTitle() {
        return title;
    }
}
