/*
 * Extends FeedBlockData with detail-page fields (description, contact details, ticket link, a
 * detailed image and a gallery) and carries them through a Parcel. Its Parcel constructor and
 * writeToParcel first hand off to the parent and then handle this class's fields in one fixed
 * order, so the two methods must change together.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;

public class FeedBlockDataEx extends FeedBlockData implements Parcelable {
    private String description;
    private String location;
    private String address;
    private String phoneNumber;
    private String website;
    private String personalities;
    private String buyTicketsUrl;
    private ImageInfo detailedImage;
    private ImageInfo[] gallery;

    /**
     * All extra fields start null, so each getter returns null until the fields are read from a
     * Parcel.
     */
    public FeedBlockDataEx() {
    }

    /*
     * Parcelling part
     */
    public FeedBlockDataEx(Parcel in){
        // The parent's fields are read first, matching super.writeToParcel in the writer.
        super(in);
        description = in.readString();
        // The writer emits category again at this position, so this read keeps the stream aligned
        // and replaces the value the parent already read with the same value.
        category = in.readString();
        location = in.readString();
        address = in.readString();
        phoneNumber = in.readString();
        website = in.readString();
        personalities = in.readString();
        buyTicketsUrl = in.readString();
        detailedImage = in.readParcelable(ImageInfo.class.getClassLoader());
        int arrSize = in.readInt();
        // A count of 0 was written for both a null and an empty gallery, and either one is
        // restored as null.
        if (arrSize == 0)
            gallery = null;
        else {
            gallery = new ImageInfo[arrSize];
            for (int i = 0; i < arrSize; i++)
                gallery[i] = in.readParcelable(ImageInfo.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(description);
        // This write pairs with the category read in the constructor; removing it on one side only
        // would shift every later field.
        parcel.writeString(category);
        parcel.writeString(location);
        parcel.writeString(address);
        parcel.writeString(phoneNumber);
        parcel.writeString(website);
        parcel.writeString(personalities);
        parcel.writeString(buyTicketsUrl);
        parcel.writeParcelable(detailedImage, 0);
        if (gallery==null || gallery.length==0)
            parcel.writeInt(0);
        else {
            parcel.writeInt(gallery.length);
            // writeParcelable handles null elements, and the reader gets them back as null.
            for (ImageInfo ii : gallery)
                parcel.writeParcelable(ii, 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reading through this CREATOR rebuilds the subclass, extra fields included, instead of a
     * plain FeedBlockData.
     */
    public static final Parcelable.Creator<FeedBlockDataEx> CREATOR = new Parcelable.Creator<FeedBlockDataEx>() {
        public FeedBlockDataEx createFromParcel(Parcel in) {
            return new FeedBlockDataEx(in);
        }

        public FeedBlockDataEx[] newArray(int size) {
            return new FeedBlockDataEx[size];
        }
    };

    public String getDescription() {
        return description;
    }

    @Override
    public String getCategory() {
        return category;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWebsiteUrl() {
        return website;
    }

    public String getPersonalities() {
        return personalities;
    }

    public String getBuyticketurl() {
        return buyTicketsUrl;
    }

    public ImageInfo getDetailedImage() {
        return detailedImage;
    }

    /**
     * Creates an ImageInfo on first use, so a filename can be set before any detailed image
     * exists.
     */
    public void setDetailedImageFilename(String file) {
        if (detailedImage == null)
            detailedImage = new ImageInfo();
        detailedImage.path = file;
    }

    public String getDetailedImageFile() {
        return detailedImage == null ? null : detailedImage.path;
    }

    public String getDetailedImageUrl() {
        return detailedImage == null ? null : getImageUrl(detailedImage.path);
    }
    /**
     * A separate copy is needed here because the parent's getImageUrl is private. It follows the
     * same rules: an empty path gives null, and an exception is logged and gives null.
     */
    private String getImageUrl(String filename) {
        String imageUrl = null;
        try {
            if (!TextUtils.isEmpty(filename))
                imageUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/" + filename;
        } catch (Exception e) {
            Logger.e("Exception while determining image URL");
        }
        return imageUrl;
    }
}
