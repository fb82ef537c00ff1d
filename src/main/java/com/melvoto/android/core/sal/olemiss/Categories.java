/*
 * Describes one navigation category, with its display, ordering, image, notification, schedule and
 * live-stream settings, and can be Java-serialized. getSubCategoryByStringId finds a subcategory
 * by its string id. If no array was set, it first parses the raw json field into SubCategories and
 * keeps the result. Flags such as showInSideMenu and enabled are stored as ints, and this class
 * does not interpret their values.
 */
package com.melvoto.android.core.sal.olemiss;

import android.text.TextUtils;

import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;

import java.io.Serializable;

public class Categories implements Serializable
{
    private int  showInSideMenu;
    private int  enabled;
    private String androidImage;
    private String displayTitle;
    private int  sortOrder;
    private String  categoryCode;

    /**
     * Can be set directly or filled lazily from json. Once it is non-null, later changes to json
     * are ignored.
     */
    private SubCategories[] subcategories;

    private String stringId;

    private String categoryImageBase;

    private String contentImageType;

    private String categoryImageAndroid;

    private int categoryId;

    private boolean isSelected;

    /**
     * Source text for the lazy subcategory parse in getSubCategoryByStringId.
     */
    private String json;

    private String notificationJson;

    private NotificationTags[] notificationTags;

    private String liveStreamUrl;

    private String categoryJson;

    private String schedules;

    private String scheduleDates;

    private boolean isDefault;

    public boolean isDefault()
    {
        return isDefault;
    }

    public void setDefault(boolean aDefault)
    {
        isDefault = aDefault;
    }

    public String getCategoryJson()
    {
        return categoryJson;
    }

    public void setCategoryJson(String categoryJson)
    {
        this.categoryJson = categoryJson;
    }

    public void setContentImageType(String contentImageType)
    {
        this.contentImageType = contentImageType;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public void setCategoryImageBase(String categoryImageBase)
    {
        this.categoryImageBase = categoryImageBase;
    }

    public String getCategoryImageAndroid()
    {
        return categoryImageAndroid;
    }

    public void setCategoryImageAndroid(String categoryImageAndroid)
    {
        this.categoryImageAndroid = categoryImageAndroid;
    }

    public int getShowInSideMenu ()
    {
        return showInSideMenu;
    }

    public int getEnabled ()
    {
        return enabled;
    }

    public String getDisplayTitle ()
    {
        return displayTitle;
    }

    public int getSortOrder ()
    {
        return sortOrder;
    }

    public String getCategoryCode ()
    {
        return categoryCode;
    }

    public SubCategories[] getSubcategories ()
    {
        return subcategories;
    }

    public String getJson()
    {
        return json;
    }

    public void setJson(String json)
    {
        this.json = json;
    }

    public String getStringId() {return stringId;}

    public void setStringId(String stringId)
    {
        this.stringId = stringId;
    }

    public String getCategoryImageBase()
    {
        return categoryImageBase;
    }

    public void setShowInSideMenu(int showInSideMenu)
    {
        this.showInSideMenu = showInSideMenu;
    }

    public void setEnabled(int enabled)
    {
        this.enabled = enabled;
    }

    public void setDisplayTitle(String displayTitle)
    {
        this.displayTitle = displayTitle;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setCategoryCode(String categoryCode)
    {
        this.categoryCode = categoryCode;
    }

    public void setSubcategories(SubCategories[] subcategories)
    {
        this.subcategories = subcategories;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    public String getNotificationJson()
    {
        return notificationJson;
    }

    public void setNotificationJson(String notificationJson)
    {
        this.notificationJson = notificationJson;
    }

    public NotificationTags[] getNotificationTags()
    {
        return notificationTags;
    }

    public void setNotificationTags(NotificationTags[] notificationTags)
    {
        this.notificationTags = notificationTags;
    }

    public String getLiveStreamUrl()
    {
        return liveStreamUrl;
    }

    public void setLiveStreamUrl(String liveStreamUrl)
    {
        this.liveStreamUrl = liveStreamUrl;
    }

    public String getAndroidImage()
    {
        return androidImage;
    }

    public void setAndroidImage(String androidImage)
    {
        this.androidImage = androidImage;
    }

    @Override
    public String toString()
    {
        // Concatenating the array prints its type and identity hash, not its elements. The label
        // says ClassPojo, not Categories.
        return "ClassPojo [showInSideMenu = "+showInSideMenu+", enabled = "+enabled+", displayTitle = "+displayTitle+", sortOrder = "+sortOrder+", categoryCode = "+categoryCode+", subcategories = "+subcategories+", stringId = "+stringId+"]";
    }

    public String getContentImageType()
    {
        return contentImageType;
    }

    public String getScheduleApi()
    {
        return schedules;
    }

    public String getScheduleDateApi()
    {
        return scheduleDates;
    }

    /**
     * Returns the first subcategory whose string id matches sportName, ignoring case, or null. For
     * example, "football" matches an entry with id "Football". A null or empty name returns null
     * at once, before any parsing.
     */
    public SubCategories getSubCategoryByStringId(String sportName)
    {
        if(!TextUtils.isEmpty(sportName))
        {
            // The parse runs only while no array is present and json is non-empty. If it fails,
            // subcategories stays null, so the next call tries the parse again.
            if(subcategories == null && !TextUtils.isEmpty(json))
            {
                try
                {
                    Gson gson = new Gson();
                    // The parsed array replaces the field, so later calls and getSubcategories see
                    // it.
                    subcategories = gson.fromJson(json, SubCategories[].class);
                }
                catch(Exception ex)
                {
                    Logger.e("Exception deserializing subcategories JSON");
                    Logger.logException(ex);
                }
            }

            if(subcategories != null)
            {
                for(SubCategories subCategory : subcategories)
                {
                    // Null entries and entries with an empty id are skipped, so a blank sportName
                    // can never match.
                    if(subCategory != null && !TextUtils.isEmpty(subCategory.getStringId()) && subCategory.getStringId().equalsIgnoreCase(sportName))
                    {
                        return subCategory;
                    }
                }
            }
        }

        return null;
    }
}
