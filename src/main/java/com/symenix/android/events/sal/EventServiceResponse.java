/*
 * Extends the event feed block response with optional filter data: the selected date, the selected
 * category, the dates that have events, and the category list. That data sits in a private nested
 * object that nothing in this class assigns. The public getters forward to it with null-safe
 * defaults.
 */
package com.symenix.android.events.sal;

import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;

import java.util.Date;

public class EventServiceResponse extends EventFeedBlockResponse {
		
	/**
	 * Inner, non-static class, so each Category belongs to an enclosing response; its fields can
	 * only be read through the getters.
	 */
	public class Category {
		private int categoryId;
		private String categoryName;
		private boolean isSearchable;
		
		public int getCategoryId() {
			return categoryId;
		}
		
		public String getCategoryName() {
			return categoryName;
		}
		
		public boolean isSearchable() {
			return isSearchable;
		}
	}
	
	private class AdditionalData {
		private Date selectedDate;
		private int selectedCategoryId;
		private Date[] eventDates;
		private Category[] categories;

		public Date getSelectedDate() {
			return selectedDate;
		}

		public int getSelectedCategoryId() {
			return selectedCategoryId;
		}

		public Date[] getEventDates() {
			return eventDates;
		}

		public Category[] getCategories() {
			return categories;
		}
	}
	
	/**
	 * Stays null when the reply holds no additional data, which is why each getter below checks it
	 * first.
	 */
	private AdditionalData additionalData = null;

	public Date getSelectedDate() {
		return this.additionalData == null ? null : this.additionalData.getSelectedDate();
	}

	public int getSelectedCategoryId() {
		// Returns 0 when additionalData is absent, so a caller cannot tell a missing value from a
		// real category id of 0.
		return this.additionalData == null ? 0 : this.additionalData.getSelectedCategoryId();
	}

	public Date[] getEventDates() {
		// The array is returned directly, so changes a caller makes to it also change this
		// response.
		return this.additionalData == null ? null : this.additionalData.getEventDates();
	}

	public Category[] getCategories() {
		return this.additionalData == null ? null : this.additionalData.getCategories();
	}
}
