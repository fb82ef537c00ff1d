/*
 * Extends the core event feed block response with a nested additionalData object holding
 * categories, event dates, a selected category and a selected date; the public getters forward to
 * it and return null, or 0 for the category id, when it is absent.
 */
package com.symenix.android.event.schedule.sal;

import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;

import java.util.Date;

public class EventServiceResponse extends EventFeedBlockResponse {

    private AdditionalData additionalData;

    public Date getSelectedDate(){
        return additionalData == null ? null : additionalData.getSelectedDate();
    }

    public int getSelectedCategoryId(){
        // A missing additionalData and a real selected category id of 0 both return 0, so callers
        // cannot tell them apart from this value alone.
        return additionalData == null ? 0 : additionalData.getSelectedCategoryId();
    }

    public Date[] getEventDates(){
        return additionalData == null ? null : additionalData.getEventDates();
    }

    public EventCategory[] getCategories(){
        return additionalData == null ? null : additionalData.getCategories();
    }

    private class AdditionalData {
        private EventCategory[] categories;
        private Date[] eventDates;
        private int selectedCategoryId;
        private Date selectedDate;

        public Date getSelectedDate(){
            return selectedDate;
        }

        public int getSelectedCategoryId(){
            return selectedCategoryId;
        }

        public Date[] getEventDates(){
            return eventDates;
        }

        public EventCategory[] getCategories(){
            return categories;
        }
    }
}
