/*
 * Describes how the schedule feed list screen is set up: feed group codes, planner, buy and header
 * ticket icon flags, image shape options, category-wise display and display-by switches, special
 * category ids and the category list. Each display category may hold a filter from this class,
 * whose values may carry sub-filters, so the setup reads top-down as category, filter, value,
 * sub-filter. All nested types are inner classes and need an enclosing
 * ScheduleFeedListFragmentConfig instance. The bottom-sheet planner flag and the time and year of
 * FilterValue are the only fields the shown code lets callers change.
 */
package com.symenix.android.event.schedule.config;

import com.symenix.android.base.config.BaseConfig;

public class ScheduleFeedListFragmentConfig extends BaseConfig {

    private int[] feedGroupTypes = null;
    private boolean useAddToPlannerIcon = false;
    /**
     * The one outer field with a setter, so a caller can switch the bottom-sheet planner option
     * after the other values are fixed.
     */
    private boolean showAddToPlannerOnBottomSheet = false;
    private boolean timeMandatoryForAddToPlanner = false;
    private boolean displayCircularImages = false;
    private boolean displayRoundedCornerImages = false;
    private boolean useDetailImageForThumbnail = false;
    private boolean useEventDataFromLocalDBForDateFilters = false;
    private ScheduleFilter commonFilter = null;
    private String commonSortOrder1 = null;
    private ScheduleCategory[] displayCategories = null;
    /**
     * No initializer: false by default, like the default category position below which starts at
     * 0.
     */
    private boolean useBuyIcon;
    private boolean displayCategoryWiseSchedule = false;
    /**
     * Unlike the other flags this one starts as true, as does the header ticket icon flag.
     */
    private boolean showDisplayBy = true;
    private int deafultCategorySelectedPosition;
    /**
     * Both special category ids start at -1 instead of the int default 0.
     */
    private int dateCategoryId = -1;
    private int allCategoryId = -1;
    private boolean isShowHeaderTicketIcon = true;

    public boolean isShowAddToPlannerOnBottomSheet() {
        return showAddToPlannerOnBottomSheet;
    }

    public void setShowAddToPlannerOnBottomSheet(boolean showAddToPlannerOnBottomSheet) {
        this.showAddToPlannerOnBottomSheet = showAddToPlannerOnBottomSheet;
    }

    public boolean useAddToPlannerIcon() {
        return useAddToPlannerIcon;
    }

    public boolean isTimeMandatoryForAddToPlanner() {
        return timeMandatoryForAddToPlanner;
    }

    public boolean convertImageToCircular() {
        return displayCircularImages;
    }

    public boolean isDisplayRoundedCornerImages() {
        return displayRoundedCornerImages;
    }

    public boolean detailImageUsedForThumbnail() {
        return useDetailImageForThumbnail;
    }

    public boolean shouldCreateDateFiltersDynamically() {
        return useEventDataFromLocalDBForDateFilters;
    }

    public boolean isDisplayCategoryWiseSchedule() {
        return displayCategoryWiseSchedule;
    }

    public boolean showDisplayBy() {
        return showDisplayBy;
    }

    public int[] getFeedGroupTypes() {
        return feedGroupTypes;
    }

    public ScheduleCategory[] getDisplayCategories() {
        return displayCategories;
    }

    /**
     * The check covers null and positions at or past the end, returning null, e.g. position 4 with
     * four categories; negative positions still throw ArrayIndexOutOfBoundsException.
     */
    public ScheduleCategory getDisplayCategory(int position) {
        return displayCategories != null && displayCategories.length > position ? displayCategories[position] : null;
    }

    /**
     * Builds a title array the same length as the categories, in order; null or empty categories
     * give null, and a null category throws NullPointerException.
     */
    public String[] getDisplayCategoryTitles() {
        String[] titles = null;

        if(displayCategories != null && displayCategories.length != 0) {
            titles = new String[displayCategories.length];

            int index = 0;
            for(ScheduleCategory category : displayCategories) {
                titles[index++] = category.getTitle();
            }
        }

        return titles;
    }

    public ScheduleFilter getCommonFilter() {
        return commonFilter;
    }

    public String getCommonSortOrder1() {
        return commonSortOrder1;
    }

    public int getDateCategoryId() {
        return dateCategoryId;
    }

    public int getAllCategoryId() {
        return allCategoryId;
    }

    public boolean useBuyIcon() {
        return useBuyIcon;
    }

    public int getDeafultCategorySelectedPosition() {
        return deafultCategorySelectedPosition;
    }

    public boolean isShowHeaderTicketIcon() {
        return isShowHeaderTicketIcon;
    }

    /**
     * Holds one category's title, type, feed group codes, a filter field and value, two sort
     * field/order pairs, a search flag and four action text/state pairs whose states default to 0.
     */
    public class ScheduleCategory {

        private String title = null;
        private String type = null;
        private int[] feedGroupType = null;
        private String filterDBField = null;
        private String filterDBFieldValue = null;
        private String sortDBField1 = null;
        private String sortOrder1 = null;
        private String sortDBField2 = null;
        private String sortOrder2 = null;
        private boolean searchEnabled = false;
        private String action1Text = null;
        private int action1State = 0;
        private String action2Text = null;
        private int action2State = 0;
        private String action3Text = null;
        private int action3State = 0;
        private String action4Text = null;
        private int action4State = 0;
        /**
         * Uses this class's own ScheduleFilter, the same type returned by getCommonFilter.
         */
        private ScheduleFilter filter = null;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public int[] getFeedGroupType() {
            return feedGroupType;
        }

        public String getFilterDBField() {
            return filterDBField;
        }

        public String getFilterDBFieldValue() {
            return filterDBFieldValue;
        }

        public String getSortDBField1() {
            return sortDBField1;
        }

        public String getSortOrder1() {
            return sortOrder1;
        }

        public String getSortDBField2() {
            return sortDBField2;
        }

        public String getSortOrder2() {
            return sortOrder2;
        }

        public boolean isSearchEnabled() {
            return searchEnabled;
        }

        public String getAction1Text() {
            return action1Text;
        }

        public int getActionState1() {
            return action1State;
        }

        public String getAction2Text() {
            return action2Text;
        }

        public int getActionState2() {
            return action2State;
        }

        public String getAction3Text() {
            return action3Text;
        }

        public int getActionState3() {
            return action3State;
        }

        public String getAction4Text() {
            return action4Text;
        }

        public int getActionState4() {
            return action4State;
        }

        public ScheduleFilter getFilter() {
            return filter;
        }
    }

    public class ScheduleFilter {

        private String type = null;
        private String dbField = null;
        private String filterDateFormat = null;
        private FilterValue[] filterValues = null;

        public String getType() {
            return type;
        }

        public String getDBField() {
            return dbField;
        }

        public String getfilterDateFormat() {
            return filterDateFormat;
        }

        public FilterValue[] getFilters() {
            return filterValues;
        }

        /**
         * No null or range checks here: a null value array throws NullPointerException and an
         * index beyond the values throws ArrayIndexOutOfBoundsException.
         */
        public FilterValue getFilter(int position) {
            return filterValues[position];
        }

        /**
         * Returns null for a null or empty value array, else each value's title at the same index.
         */
        public String[] getFilterTitles() {
            String[] titles = null;

            if(filterValues != null && filterValues.length != 0) {
                titles = new String[filterValues.length];

                for(int index = 0; index < filterValues.length; index++) {
                    titles[index] = filterValues[index].getTitle();
                }
            }

            return titles;
        }
    }

    /**
     * Title, value and sub-filters have no setters; timeInMillis and year default to 0 and are the
     * parts that can be filled in later through their setters.
     */
    public class FilterValue {

        private String title;
        private String value;
        private SubFilterValue[] subFilters;

        private long timeInMillis;

        private int year;

        public FilterValue() {
            title = null;
            value = null;
            subFilters = null;
        }

        /**
         * Leaves sub-filters null and time and year at 0; an enclosing instance is needed, as in
         * config.new FilterValue(title, value).
         */
        public FilterValue(String title, String value) {
            this.title = title;
            this.value = value;
            subFilters = null;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public SubFilterValue[] getSubFilters() {
            return subFilters;
        }

        public long getTimeInMillis() {
            return timeInMillis;
        }

        public void setTimeInMillis(long timeInMillis) {
            this.timeInMillis = timeInMillis;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }


    /**
     * Read-only holder for a type, a database field and two value strings, all null until
     * assigned.
     */
    public class SubFilterValue {

        private String type = null;
        private String dbField = null;
        private String value1 = null;
        private String value2 = null;

        public String getType() {
            return type;
        }

        public String getDBField() {
            return dbField;
        }

        public String getValue1() {
            return value1;
        }

        public String getValue2() {
            return value2;
        }
    }



}
