/*
 * Holds one cuisine-feed recipe as plain strings and lets it cross Android process or component
 * boundaries as a Parcelable. The Parcel constructor and writeToParcel mirror each other field for
 * field, and CREATOR is the hook the platform calls to rebuild an instance from a parcel.
 */
package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

/**
 * A recipe of the cuisine feeds. chefTitle/restaurantTitle name the linked chef and restaurant;
 * otherChefs/otherRestaurants are free text used when there is no link. Its parcel holds the
 * FeedBlockDataEx fields, then the fields below in writeToParcel order.
 */
public class Recipe extends FeedBlockDataEx implements Parcelable {
    private String chefTitle;
    private String otherChefs;
    private String restaurantTitle;
    private String otherRestaurants;
    private String ingredients;
    private String instructions;
    /**
     * Cook time, difficulty and servings stay free text; nothing here parses them into numbers.
     */
    private String cooktime;
    private String difficulty;
    private String serves;

    /**
     * Leaves every field of this class null until they are filled from JSON or set by the parent.
     */
    public Recipe() {
    }

    public Recipe(Parcel in) {
        // The parent's fields come first in the parcel, so they must be read before any recipe
        // string or every later read shifts.
        super(in);
        chefTitle = in.readString();
        otherChefs = in.readString();
        restaurantTitle = in.readString();
        otherRestaurants = in.readString();
        ingredients = in.readString();
        instructions = in.readString();
        cooktime = in.readString();
        difficulty = in.readString();
        serves = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writing the parent part first keeps the layout the Parcel constructor expects.
        super.writeToParcel(parcel, flags);
        parcel.writeString(chefTitle);
        parcel.writeString(otherChefs);
        parcel.writeString(restaurantTitle);
        parcel.writeString(otherRestaurants);
        parcel.writeString(ingredients);
        parcel.writeString(instructions);
        parcel.writeString(cooktime);
        parcel.writeString(difficulty);
        // A new field must be written after this one and read after serves, or old and new layouts
        // disagree.
        parcel.writeString(serves);
    }

    /**
     * Parcel reading code uses this to create a Recipe, and newArray to size typed arrays of them.
     */
    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };

    public String getChefTitle() {
        return chefTitle;
    }

    public String getOtherChefs() {
        return otherChefs;
    }

    public String getRestaurantTitle() {
        return restaurantTitle;
    }

    public String getOtherRestaurants() {
        return otherRestaurants;
    }

    public String getIngredients() {
        return ingredients;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getCooktime() {
        return cooktime;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getServes() {
        return serves;
    }
}
