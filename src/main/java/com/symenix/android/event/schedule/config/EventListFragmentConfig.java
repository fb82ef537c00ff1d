/*
 * Describes how the event list screen is set up: feed group codes, planner and buy icon flags,
 * image shape options, paging size, the special date and all categories, and the category list
 * with its filters and sort fields. Display categories hold an optional filter whose filter values
 * may carry sub-filters, forming a tree read top-down through getters. The nested types are inner
 * classes, so each instance is tied to an enclosing EventListFragmentConfig object. Apart from the
 * two setters on FilterValue, the shown code only reads the fields after their initializers run.
 */
package com.symenix.android.event.schedule.config;

import com.symenix.android.base.config.BaseConfig;

public class EventListFragmentConfig extends BaseConfig {

    private int[] feedGroupTypes = null;
    private boolean useAddToPlannerIcon = false;
    private boolean timeMandatoryForAddToPlanner = false;
    private boolean displayCircularImages = false;
    private boolean displayRoundedCornerImages = false;
    private boolean useDetailImageForThumbnail = false;
    private boolean useEventDataFromLocalDBForDateFilters = false;
    private ScheduleFilter commonFilter = null;
    private String commonSortOrder1 = null;
    private ScheduleCategory[] displayCategories = null;
    /**
     * No initializer, so this is false and the default category position below is 0 until
     * assigned.
     */
    private boolean useBuyIcon;
    private int deafultCategorySelectedPosition;
    private boolean isShowHeaderTicketIcon = true;

    /**
     * Page size and both special category ids fall back to these values when nothing else is
     * assigned; the ids start at -1 rather than the int default 0.
     */
    private int serverAPIPageSize = 30;
    private int dateCategoryId = -1;
    private int allCategoryId = -1;

    private String dateCategoryTitle = "date";
    private boolean allCategorySearchable = true;
    private int allCategoryPositionInDropdown = 0;
    private String allCategoryTitle = "All";
    /**
     * Pattern with an embedded newline; read as a SimpleDateFormat pattern it renders a weekday
     * abbreviation on the first line and month/day without leading zeros, such as 3/5, on the
     * second.
     */
    private String dateFilterFormat = "E\nM/d";

    private boolean showNewDetailFragment = false;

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

    public int[] getFeedGroupTypes() {
        return feedGroupTypes;
    }

    public ScheduleCategory[] getDisplayCategories() {
        return displayCategories;
    }

    /**
     * Returns null when there are no categories or position is at or past the end, e.g. position 3
     * with three categories; a negative position is not checked and throws
     * ArrayIndexOutOfBoundsException.
     */
    public ScheduleCategory getDisplayCategory(int position) {
        return displayCategories != null && displayCategories.length > position ? displayCategories[position] : null;
    }

    /**
     * Collects titles in category order into a new array of the same length; returns null, not an
     * empty array, when the categories are null or empty, and a null element throws
     * NullPointerException.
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

    public boolean useBuyIcon() {
        return useBuyIcon;
    }

    public int getDeafultCategorySelectedPosition() {
        return deafultCategorySelectedPosition;
    }

    public boolean isShowHeaderTicketIcon() {
        return isShowHeaderTicketIcon;
    }

    public int getServerAPIPageSize() {
        return serverAPIPageSize;
    }

    public int getDateCategoryId() {
        return dateCategoryId;
    }

    public String getDateCategoryTitle() {
        return dateCategoryTitle;
    }

    public int getAllCategoryId() {
        return allCategoryId;
    }

    public boolean isAllCategorySearchable() {
        return allCategorySearchable;
    }

    public int getAllDropdownPosition() {
        return allCategoryPositionInDropdown;
    }

    public String getAllCategoryTitle() {
        return allCategoryTitle;
    }

    public String getDateFilterFormat() {
        return dateFilterFormat;
    }

    public boolean isShowNewDetailFragment() {
        return showNewDetailFragment;
    }

    /**
     * One selectable category: its title and type, feed group codes, a single database filter
     * field/value pair, two sort field/order pairs, a search flag and four action text/state pairs
     * whose states default to 0.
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
         * Typed as ScheduleFeedListFragmentConfig.ScheduleFilter rather than this class's own
         * ScheduleFilter, so getFilter returns that other type and it is not interchangeable with
         * the result of getCommonFilter.
         */
        private ScheduleFeedListFragmentConfig.ScheduleFilter filter = null;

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

        public ScheduleFeedListFragmentConfig.ScheduleFilter getFilter() {
            return filter;
        }
    }

    /**
     * Describes one filter: its type, the database field it applies to, a date format and the list
     * of selectable values.
     */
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
         * Indexes the values directly with no checks: a null array throws NullPointerException and
         * an index outside 0 to length-1 throws ArrayIndexOutOfBoundsException, unlike
         * getDisplayCategory which returns null.
         */
        public FilterValue getFilter(int position) {
            return filterValues[position];
        }

        /**
         * Same shape as getDisplayCategoryTitles: null for a null or empty value array, otherwise
         * one title per value in order.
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
     * Only type here with setters; timeInMillis and year start at 0 and can be filled in after
     * construction, while title, value and sub-filters are fixed once set.
     */
    public class FilterValue {

        private String title;
        private String value;
        private SubFilterValue[] subFilters;

        private long timeInMillis;

        private int year;

        /**
         * Being an inner class, creating one needs an enclosing config instance, as in config.new
         * FilterValue(); these assignments match the field defaults.
         */
        public FilterValue() {
            title = null;
            value = null;
            subFilters = null;
        }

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
     * Four read-only strings, null until assigned: a type, a database field and two values that a
     * filter value can carry.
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
