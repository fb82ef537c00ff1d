package com.melvoto.android.core.sal.rewards;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A reward the user can redeem, e.g. {"rewardId":5,"title":"Free Drink","points":100}. It
 * travels to the redeem screen as JSON in a deep link or as a Parcelable extra. The rewards
 * server says whether it asks for the vendor's code at redemption, whether this user redeemed it
 * already and, in the user's history, when.
 */
public class Reward implements Parcelable {
    private int rewardId;
    private String title;
    private String description;
    private int points;
    private boolean vendorCodeRequired;
    private boolean redeemed;
    private Date redeemedDate;

    public Reward() {
    }

    protected Reward(Parcel in) {
        rewardId = in.readInt();
        title = in.readString();
        description = in.readString();
        points = in.readInt();
        vendorCodeRequired = in.readInt() != 0;
        redeemed = in.readInt() != 0;
        long ms = in.readLong();
        redeemedDate = (ms == 0) ? null : new Date(ms);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(rewardId);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeInt(points);
        parcel.writeInt(vendorCodeRequired ? 1 : 0);
        parcel.writeInt(redeemed ? 1 : 0);
        parcel.writeLong((redeemedDate == null) ? 0 : redeemedDate.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>() {
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    public int getRewardId() {
        return rewardId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The points redeeming it costs. */
    public int getPoints() {
        return points;
    }

    public boolean isVendorCodeRequired() {
        return vendorCodeRequired;
    }

    /** Whether this user redeemed it already. */
    public boolean isRedeemed() {
        return redeemed;
    }

    /** When the user redeemed it; set in the history only. */
    public Date getRedeemedDate() {
        return redeemedDate;
    }
}
