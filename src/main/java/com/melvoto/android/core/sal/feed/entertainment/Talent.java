/*
 * Holds one entertainment feed entry: its text fields, two images, an optional start and end time,
 * and a set of social links. It is carried between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, after
 * the superclass's own fields. A missing date travels as 0 and comes back as null; getFeedDate1
 * and getFeedDate2 report the dates with that same 0-for-missing rule. getDetailedImageUrl builds
 * a full address by joining the image path to a base URL taken from the server configuration.
 */
package com.melvoto.android.core.sal.feed.entertainment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.FeedBlockData;

import java.util.Date;

public class Talent extends FeedBlockData implements Parcelable {
	private String aka;
    private String description;
    private String category;
    private String location;
    private String otherLocation;
    private ImageInfo detailedImage;
    /**
     * Both times may be null. They are written as epoch milliseconds, and 0 means the time is
     * missing.
     */
    private Date startTime;
    private Date endTime;

    private String facebookURL;
    private String instagramURL;
    private String twitterURL;
    private String youtubeURL;
    private String vineURL;
    private String twitchURL;

    public String getTwitterURL() {
		return twitterURL;
	}

	@Override
    public void writeToParcel(Parcel parcel, int i) {
    	// The superclass writes its fields first because the Parcel constructor calls super(in)
    	// before reading anything here. Any field added below must be read back at the same place
    	// in the constructor, or every later field will be read from the wrong slot.
    	super.writeToParcel(parcel, i);
    	
    	// title and displayImage are not declared in this class, so they are inherited, but this
    	// class still writes them itself.
    	parcel.writeString(title);
    	parcel.writeString(aka);
    	parcel.writeString(description);
    	parcel.writeString(category);
    	parcel.writeString(location);
    	parcel.writeString(otherLocation);
    	parcel.writeParcelable(displayImage, 0);
    	parcel.writeParcelable(detailedImage, 0);
    	// A null date is written as 0. A Date that falls exactly on the epoch is also written as
    	// 0, so it comes back as null.
    	parcel.writeLong(startTime == null ? 0 : startTime.getTime());
    	parcel.writeLong(endTime == null ? 0 : endTime.getTime());
    	parcel.writeString(facebookURL);
    	parcel.writeString(instagramURL);
    	parcel.writeString(twitterURL);
    	parcel.writeString(youtubeURL);
    	parcel.writeString(vineURL);
    	parcel.writeString(twitchURL);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Android finds this static CREATOR field by reflection to rebuild a Talent from a Parcel or
     * to size an array of them.
     */
    public static final Parcelable.Creator<Talent> CREATOR
	    = new Parcelable.Creator<Talent>() {
		public Talent createFromParcel(Parcel in) {
		    return new Talent(in);
		}
	
		public Talent[] newArray(int size) {
		    return new Talent[size];
		}
	};   
	
    /**
     * Reads fields in exactly the order writeToParcel wrote them. Both images use ImageInfo's
     * class loader so the nested Parcelable can be rebuilt.
     */
    protected Talent(Parcel in) {
    	super(in);
    	
        title = in.readString();
        aka = in.readString();
        description = in.readString();
        category = in.readString();
        location = in.readString();
        otherLocation = in.readString();
        displayImage = in.readParcelable(ImageInfo.class.getClassLoader());
        detailedImage = in.readParcelable(ImageInfo.class.getClassLoader());
        // dateLng is reused for both times. For example, a value of 1500000000000 becomes a Date,
        // while 0 becomes null.
        long dateLng = in.readLong();
        startTime = dateLng == 0 ? null : new Date(dateLng);
        dateLng = in.readLong();
        endTime = dateLng == 0 ? null : new Date(dateLng);
        facebookURL = in.readString();
        instagramURL = in.readString();
        twitterURL = in.readString();
        youtubeURL = in.readString();
        vineURL = in.readString();
        twitchURL = in.readString();
    }

    @Override
    public long getFeedDate1() {
        // Returns the start time in epoch milliseconds, or 0 when there is no start time, which
        // matches the parcel encoding.
        return startTime == null ? 0 : startTime.getTime();
    }

    @Override
    public long getFeedDate2() {
        return endTime == null ? 0 : endTime.getTime();
    }
	
	public String getTwitchURL() {
		return twitchURL;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	public String getAka() {
		return aka;
	}
	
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
	
	public String getOtherLocation() {
		return otherLocation;
	}
	
	public ImageInfo getImageUrl() {
		return displayImage;
	}

    public ImageInfo getDetailedImage() {
        return detailedImage;
    }

    public String getDetailedImageFile() {
        // Returns the raw path stored in the image info. getDetailedImageUrl returns the full
        // address built from that path.
        return detailedImage == null ? null : detailedImage.path;
    }

    public String getDetailedImageUrl() {
        return detailedImage == null ? null : getImageUrl(detailedImage.path);
    }

    /**
     * Joins the configured image base URL and the file with a slash. For example, "a.jpg" becomes
     * "<base>/a.jpg". An empty or null file gives null. Any exception from reading the
     * configuration is logged and also gives null, so callers must handle null.
     */
    private String getImageUrl(String imageFile) {
        String imageUrl = null;
        try {
            if (!TextUtils.isEmpty(imageFile))
                imageUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/" + imageFile;
        }
        catch (Exception ex) {
            Logger.e("Exception while determining image URL");
        }

        return imageUrl;
    }

    public Date getEventStartTime() {
        return startTime;
    }

    public Date getEventEndTime() {
        return endTime;
    }

	public String getFacebookURL() {
		return facebookURL;
	}
	
	public String getInstagramURL() {
		return instagramURL;
	}
	
	public String getYoutubeURL() {
		return youtubeURL;
	}
	
	public String getVineURL() {
		return vineURL;
	}

    /**
     * These setters change only the object in memory. A copy that was already parceled keeps its
     * old times.
     */
    public void setStartTime(Date date) {
        startTime = date;
    }

    public void setEndTime(Date date) {
        endTime = date;
    }
}
