/*
 * Read-only holder of event categories, event dates, a selected date and a selected category id;
 * this class never assigns them, so they default to null or 0.
 */
package com.symenix.android.event.schedule.sal;

import java.util.Date;

public class EventFeedAdditionalData {
	
	private EventCategory[] categories = null;
	private Date[] eventDates = null;
	private Date selectedDate;
	private int selectedCategoryId;
	
	public EventCategory[] getCategories(){
		return categories;
	}
	public Date[] getCategoryName(){
		return eventDates;
	}
	public Date getSelectedDate(){
		return selectedDate;
	}
	public int getSelectedCategory(){
		return selectedCategoryId;
	}	
}
