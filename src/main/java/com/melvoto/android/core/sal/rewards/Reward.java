package com.melvoto.android.core.sal.rewards;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reward the user can redeem, e.g. {"rewardId":5}. It travels to the redeem screen as JSON in
 * a deep link or as a Parcelable extra.
 */
public class Reward implements Parcelable {
    private int rewardId;

    public Reward() {
    }

    protected Reward(Parcel in) {
        rewardId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(rewardId);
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
}
