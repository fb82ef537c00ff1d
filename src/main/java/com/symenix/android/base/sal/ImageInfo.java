/*
 * Carries one feed item's image across Android parcels. writeToParcel writes the four fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.symenix.android.base.sal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a feed item: its path (absolute URL or relative to the image base URL), height to
 * width ratio, caption and credit.
 */
public class ImageInfo implements Parcelable {
    public String path;
    public float aspectRatio;
    public String caption;
    public String credit;

    public ImageInfo() {
    }

    /**
     * Reads path, aspectRatio, caption and credit in exactly the order writeToParcel wrote them; a
     * different order would put strings in the wrong fields or misread the float.
     */
    protected ImageInfo(Parcel in) {
        path = in.readString();
        aspectRatio = in.readFloat();
        caption = in.readString();
        credit = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getCaption() {
        return caption;
    }

    public String getCredit() {
        return credit;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeFloat(aspectRatio);
        parcel.writeString(caption);
        parcel.writeString(credit);
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
