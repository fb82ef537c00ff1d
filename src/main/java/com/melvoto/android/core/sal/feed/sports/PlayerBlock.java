/*
 * Holds one player grid entry as plain strings and carries it between screens in a Parcel. The
 * Parcel constructor must read exactly the sequence writeToParcel writes, after the
 * FeedBlockDataEx fields, so any field added to one list must be added at the same place in the
 * other, or every later field is read shifted. getDisplayHeight is the one method that derives a
 * value; the other accessors return the stored field as it is.
 */
package com.melvoto.android.core.sal.feed.sports;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

/**
 * A player or coach of the player grid, with the profile numbers and the grid test results
 * (gridScore, strength, bodyWeight, power, speed). Its parcel holds the FeedBlockDataEx fields,
 * then the fields below in writeToParcel order.
 */
public class PlayerBlock extends FeedBlockDataEx implements Parcelable {
    private boolean isCoach;
    private String jerseyNumber;
    private String age;
    /** Either "feet-inches" such as "6-2" or whole inches such as "74". */
    private String height;
    private String weight;
    private String gridScore;
    private String strength;
    private String bodyWeight;
    private String power;
    private String speed;
    private String facebookUrl;
    private String instagramUrl;
    private String twitterUrl;

    public PlayerBlock() {
    }

    /**
     * Runs super(in) first because the base fields lead the parcel; each read below must match the
     * type and position of the write in writeToParcel.
     */
    public PlayerBlock(Parcel in) {
        super(in);
        // The flag travels as one byte, and any nonzero byte reads back as true.
        isCoach = in.readByte() != 0;
        jerseyNumber = in.readString();
        age = in.readString();
        height = in.readString();
        weight = in.readString();
        gridScore = in.readString();
        strength = in.readString();
        bodyWeight = in.readString();
        power = in.readString();
        speed = in.readString();
        facebookUrl = in.readString();
        instagramUrl = in.readString();
        twitterUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writing the base fields first lets super(in) in the Parcel constructor consume them
        // before this class's own fields.
        super.writeToParcel(parcel, flags);
        parcel.writeByte((byte) (isCoach ? 1 : 0));
        parcel.writeString(jerseyNumber);
        parcel.writeString(age);
        parcel.writeString(height);
        parcel.writeString(weight);
        parcel.writeString(gridScore);
        parcel.writeString(strength);
        parcel.writeString(bodyWeight);
        parcel.writeString(power);
        parcel.writeString(speed);
        parcel.writeString(facebookUrl);
        parcel.writeString(instagramUrl);
        parcel.writeString(twitterUrl);
    }

    /**
     * Android calls createFromParcel to rebuild an entry through the Parcel constructor; newArray
     * only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<PlayerBlock> CREATOR = new Parcelable.Creator<PlayerBlock>() {
        public PlayerBlock createFromParcel(Parcel in) {
            return new PlayerBlock(in);
        }

        public PlayerBlock[] newArray(int size) {
            return new PlayerBlock[size];
        }
    };

    public boolean isCoach() {
        return isCoach;
    }

    public String getJerseyNumber() {
        return jerseyNumber;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    /**
     * The height as shown to users: "6-2" and "74" both give 6' 2". Any other text is returned as
     * it is.
     */
    public String getDisplayHeight() {
        // A null or empty height is returned unchanged, so the trim below never sees null.
        if (TextUtils.isEmpty(height))
            return height;
        String h = height.trim();
        try {
            // Example: "6 - 2" matches; splitting on "-" gives "6 " and " 2", which trim to 6 and
            // 2 and format as 6' 2".
            if (h.matches("\\d+\\s*-\\s*\\d+")) {
                String[] parts = h.split("-");
                return String.format("%d' %d\"", Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
            }
            // Example: "74" gives 74 / 12 = 6 feet and 74 % 12 = 2 inches, so 6' 2".
            if (h.matches("\\d+")) {
                int inches = Integer.parseInt(h);
                return String.format("%d' %d\"", inches / 12, inches % 12);
            }
        } catch (NumberFormatException ignored) {
        }
        // Reached for text in neither form, and when a digit run is too long for an int, since
        // parseInt then throws; the original untrimmed text comes back.
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getGridScore() {
        return gridScore;
    }

    public String getStrength() {
        return strength;
    }

    public String getBodyWeight() {
        return bodyWeight;
    }

    public String getPower() {
        return power;
    }

    public String getSpeed() {
        return speed;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }
}
