/*
 * Holds one feed block's fields, carries them through an Android Parcel, and derives display
 * values from them. The Parcel constructor reads the superclass's data first and then this class's
 * fields, and writeToParcel writes them in the same order. Adding a field therefore means changing
 * both methods at the same position. The derived getters work from the raw strings: sourceProvider
 * picks the SourceType, and subscribeToSegmentID, isFeaturedItem and detailsURLType pick the
 * FeedContentType. Image paths are joined to the image base URL held by ServerManager.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;

public class FeedBlockData extends FeedBlockInfoBase implements Parcelable {
    public String profileImageURL;
    public boolean allowSharing;
    public String shareURL;
    public String socialURL;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceProvider() {
        return sourceProvider;
    }

    public void setSourceProvider(String sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public String source;
    public String sourceProvider;
    public String sourceName;
    public String sourceHandle;
    public ImageInfo displayImage;
    public String subtitle;
    public String detailsURL;
    public String detailsURLType;
    public String detailsHTML;
    public int categoryId;
    public ImageInfo[] assets;

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public String sourceItemID;
    public boolean isFeaturedItem;
    /**
     * Read only through shouldHideTimestmp and stored in the Parcel as a single byte.
     */
    private boolean hideTimeStamp;
    public String eventTimezone;
    public String category;
    public String facebookID;
    public String twitterID;

    //segment
    private String subscribeToSegmentID;

    //Targets IDs
    private int[] targetIDs;

    public FeedBlockData() {
        // With no segment ID, getSegmentID returns 0, so getContentType does not report Segment
        // until a value arrives through the Parcel.
        subscribeToSegmentID = null;
    }

    /*
     * Parcelling part
     */

    public FeedBlockData(Parcel in) {
        // The superclass's fields come first in the stream, so every read below must follow the
        // order used in writeToParcel.
        super(in);
        int arrLen = in.readInt();
        // The writer stores 0 for both a null and an empty array, so an empty targetIDs array
        // comes back as null.
        if (arrLen == 0)
            targetIDs = null;
        else {
            targetIDs = new int[arrLen];
            // writeIntArray also stores its own length, and readIntArray checks that length
            // against this array, which is why the array is sized from the count read first.
            in.readIntArray(targetIDs);
        }
        subtitle = in.readString();
        detailsURL = in.readString();
        detailsURLType = in.readString();
        detailsHTML = in.readString();
        // The ImageInfo class loader lets the Parcel find that type's CREATOR; the result is null
        // if a null image was written.
        displayImage = in.readParcelable(ImageInfo.class.getClassLoader());
        arrLen = in.readInt();
        if (arrLen == 0)
            assets = null;
        else {
            assets = new ImageInfo[arrLen];
            // Elements are read one at a time to match the writer's loop, and any element written
            // as null comes back as null.
            for (int i = 0; i < arrLen; i++)
                assets[i] = in.readParcelable(ImageInfo.class.getClassLoader());
        }

        profileImageURL = in.readString();
        facebookID = in.readString();
        twitterID = in.readString();
        subscribeToSegmentID = in.readString();
        // Any nonzero byte reads as true, matching the 1/0 byte the writer emits.
        allowSharing = in.readByte() != 0;
        shareURL = in.readString();
        socialURL = in.readString();
        source = in.readString();
        sourceItemID = in.readString();

        hideTimeStamp = in.readByte() != 0;
        eventTimezone = in.readString();
        category = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        if (targetIDs == null || targetIDs.length == 0)
            parcel.writeInt(0);
        else {
            // The count goes ahead of the array so the reader can size its array before calling
            // readIntArray.
            parcel.writeInt(targetIDs.length);
            parcel.writeIntArray(targetIDs);
        }
        parcel.writeString(subtitle);
        parcel.writeString(detailsURL);
        parcel.writeString(detailsURLType);
        parcel.writeString(detailsHTML);
        parcel.writeParcelable(displayImage, 0);

        if (assets == null || assets.length == 0)
            parcel.writeInt(0);
        else {
            // Each asset is written separately with writeParcelable, so each one carries its own
            // type marker and may be null.
            parcel.writeInt(assets.length);
            for (int i = 0; i < assets.length; i++)
                parcel.writeParcelable(assets[i], 0);
        }

        parcel.writeString(profileImageURL);
        parcel.writeString(facebookID);
        parcel.writeString(twitterID);
        parcel.writeString(subscribeToSegmentID);
        parcel.writeByte((byte) (allowSharing ? 1 : 0));
        parcel.writeString(shareURL);
        parcel.writeString(socialURL);
        parcel.writeString(source);
        parcel.writeString(sourceItemID);
        parcel.writeByte((byte) (hideTimeStamp ? 1 : 0));
        parcel.writeString(eventTimezone);
        parcel.writeString(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild a FeedBlockData, and to size arrays of them, when it reads a
     * value written by writeToParcel.
     */
    public static final Parcelable.Creator<FeedBlockData> CREATOR = new Parcelable.Creator<FeedBlockData>() {
        public FeedBlockData createFromParcel(Parcel in) {
            return new FeedBlockData(in);
        }

        public FeedBlockData[] newArray(int size) {
            return new FeedBlockData[size];
        }
    };

    public int[] getTargets() {
        return targetIDs;
    }

    public ImageInfo getDisplayImage() {
        return displayImage;
    }

    /**
     * Creates an ImageInfo if none exists, so a filename can be set on a block that has no image
     * yet; only the path is changed.
     */
    public void setDispalyImageFilename(String file) {
        if (displayImage == null)
            displayImage = new ImageInfo();
        displayImage.path = file;
    }

    public String getDispalyImageFile() {
        return displayImage == null ? null : displayImage.path;
    }

    /**
     * Returns null when there is no display image; otherwise getImageUrl also returns null for an
     * empty path.
     */
    public String getisplayImageUrl() {
        return displayImage == null ? null : getImageUrl(displayImage.path);
    }

    /**
     * Joins the ImageBaseUrl config value, "/" and the filename; for example, base "B" and "a.jpg"
     * give "B/a.jpg". An empty filename gives null, and any exception is logged and also gives
     * null.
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

    public String getTargetsCSV() {
        if (targetIDs == null || targetIDs.length == 0)
            return null;
        else {
            // Boxes each int into an Integer array so the values can be passed to
            // StringHelper.getCSV. A null or empty targetIDs array returns null before this point.
            Integer[] newArray = new Integer[targetIDs.length];
            for (int i = 0; i < targetIDs.length; i++)
                newArray[i] = targetIDs[i];
            return StringHelper.getCSV(newArray);
        }
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetailsURL() {
        return detailsURL;
    }

    public SourceType getSourceType() {
        // Compares sourceProvider case-insensitively and takes the first match in the order
        // Facebook, Twitter, Instagram; null or any other value gives Unknown.
        return (isSourceFacebook()) ? SourceType.Facebook :
                (isSourceTwitter()) ? SourceType.Twitter :
                        (isSourceInstagram()) ? SourceType.Instagram : SourceType.Unknown;
    }

    public FeedManager.FeedContentType getContentType() {
        // A positive segment ID wins over the featured flag, which wins over video. For example, a
        // featured video block whose segment ID is "42" reports Segment.
        return (getSegmentID() > 0) ? FeedManager.FeedContentType.Segment :
                isFeaturedItem ? FeedManager.FeedContentType.Featured :
                        isVideo() ?
                                FeedManager.FeedContentType.Video : FeedManager.FeedContentType.Unknown;
    }

    public int getContentTypeID() {
        // Only Segment carries an ID, which is the parsed segment number; every other type yields
        // 0.
        switch (getContentType()) {
            case Segment:
                return getSegmentID();
            default:
                return 0;
        }
    }

    public boolean isVideo() {
        // Calling equalsIgnoreCase on the constant makes a null detailsURLType simply give false.
        return "video".equalsIgnoreCase(detailsURLType);
    }

    public boolean isArticle() {
        return "article".equalsIgnoreCase(detailsURLType);
    }

    public boolean isHtml() {
        // True whenever detailsHTML has any characters, whatever detailsURLType says.
        return !TextUtils.isEmpty(detailsHTML);
    }

    public boolean isSourceTwitter() {
        return "twitter".equalsIgnoreCase(sourceProvider);
    }

    public boolean isSourceFacebook() {
        return "facebook".equalsIgnoreCase(sourceProvider);
    }

    public boolean isSourceInstagram() {
        return "instagram".equalsIgnoreCase(sourceProvider);
    }

    public boolean isHero() {
        // The "mvp" check ignores case, and the block also needs a display image; for example, the
        // title "Season MVP" with an image gives true.
        return !TextUtils.isEmpty(title) && title.toLowerCase().contains("mvp") && (displayImage != null);
    }

    public int getSegmentID() {
        // A null or empty ID gives 0, and a non-numeric ID logs the exception and gives 0, so
        // callers cannot tell the two apart.
        try {
            if (!TextUtils.isEmpty(subscribeToSegmentID))
                return Integer.parseInt(subscribeToSegmentID);
        } catch (NumberFormatException nfe) {
            Logger.logException(nfe);
        }
        return 0;
    }

    public String getFacebookID() {
        return null;
    }
    public long getTweetID() {
        return 0;
    }
    public String getInstagramID() { return null; }
    public boolean shouldHideTimestmp() {
        return hideTimeStamp;
    }

    public long getFeedDate1() {return 0;}
    public long getFeedDate2() {return 0;}
    public long getFeedDate3() {return 0;}
    public long getFeedDate4() {return 0;}

    public String getCategory() {
        return category;
    }
    private String getSocialID() {
        String id;
        if (TextUtils.isEmpty(sourceItemID))
            id = sourceItemID;
        else {
            // Keeps the text after the last '.'; for example, "post.12345" gives "12345". If there
            // is no dot, pos is 0, and if the dot is last, as in "post.", the whole ID is
            // returned; a null or empty ID is returned unchanged.
            int pos = sourceItemID.lastIndexOf('.') + 1;
            if (pos > 0 && sourceItemID.length() > pos)
                id = sourceItemID.substring(pos);
            else
                id = sourceItemID;
        }
        return id;
    }

    public long getEventTimezoneDiff() {
        long diff = -1;
        if (!TextUtils.isEmpty(eventTimezone)) {
            try {
                // Dividing by 100 keeps the hundreds and above as hours, which are then converted
                // to milliseconds: "-500" gives -5 and then -18000000, and "530" gives 5 hours. An
                // empty or unparseable value leaves the -1.
                diff = (Long.parseLong(eventTimezone) / 100) * 60 * 60 * 1000;
            } catch(Exception ignored) {}
        }
        return diff;
    }
}
