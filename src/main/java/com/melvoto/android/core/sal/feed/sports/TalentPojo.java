/*
 * Holds one sports talent or athlete record read from JSON: biography text, team and car details,
 * physical stats, social links, images and template fields. The Gson annotations on mClass show
 * the record is mapped from JSON. Most fields have no setter, so after mapping they are read only
 * through getters; sport is the one field with a setter.
 */
package com.melvoto.android.core.sal.feed.sports;

import com.symenix.android.base.sal.ImageInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvoto.android.core.sal.feed.OlemissFeedBlockData;

public class TalentPojo extends OlemissFeedBlockData {

    private boolean selected;
    private ImageInfo detailedImage;
    /**
     * Exposed by getGallery under that shorter name.
     */
    private ImageInfo[] gallery1;
    private String pastInfo;
    private String title1;
    private String title2;


    private String carName;
    private String teamName;
    private String carNumber;

    private String description;
    private String experience;
    private String seasonNews;
    private String major;
    private String hometown;
    private String rank;
    private String highSchool;
    private String jerseyNumber;
    private String height;
    private String weight;
    private String year;
    /**
     * Starts as an empty string so getPosition does not return null when the source gives no
     * position. Every other String field starts as null.
     */
    private String position = "";

    private String sport;
    private String playerId;
    private String twitterUrl;
    private String instagramUrl;
    private String facebookUrl;
    private boolean isFeature;

    private String templateHTML;
    private String useTemplate;

    private String createdByName;
    private int modelDefinitionId;
    private ImageInfo displayImage3;

    @Expose
    @SerializedName("class")
    private String mClass;

    public ImageInfo getDisplayImage3() {
        return displayImage3;
    }

    public boolean isFeature() {
        return isFeature;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to an enclosing
     * TalentPojo.
     */
    class Category{
        public String id;
        public String name;
    }

    public String getPosition() {
        return position;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    /**
     * A no-argument constructor lets reflection-based mappers such as Gson create the object with
     * field initializers run, so the empty-string default for position holds.
     */
    public TalentPojo() {
        super();
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }


    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getYear() {
        return year;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ImageInfo[] getGallery() {
        // Returns the stored array itself, not a copy, so changes made by a caller are seen by
        // every other reader.
        return gallery1;
    }

    public String getPastInfo() {
        return pastInfo;
    }

    public String getSeasonNews() {
        return seasonNews;
    }

    public String getExperience() {
        return experience;
    }

    public String getMajor() {
        return major;
    }

    public String getJerseyNumber() {
        return jerseyNumber;
    }

    public String getHometown() {
        return hometown;
    }

    public String getHighSchool() {
        return highSchool;
    }

    public String getRank() {
        return rank;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getCarName() {
        return carName;
    }

    public String getTeamName(){return teamName;}

    public String getCarNumber() {
        return carNumber;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getCategoryId() {
        // categoryId is not declared here, so this returns the inherited field.
        return categoryId;
    }

    public ImageInfo getDetailedImage() {
        return detailedImage;
    }

    public int getModelDefinitionId() {
        return modelDefinitionId;
    }

    public String getAtheleteClass() {
        // Returns the value mapped from the JSON "class" key.
        return mClass;
    }
}
