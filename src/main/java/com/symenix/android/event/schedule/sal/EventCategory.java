/*
 * Value object for one event category, holding an id, a name and a searchable flag; the
 * no-argument constructor leaves them at 0, null and false.
 */
package com.symenix.android.event.schedule.sal;

public class EventCategory {
	private int categoryId = 0;
	private String categoryName = null;
	private boolean isSearchable = false;
	
	public EventCategory(){
		
	}
	public EventCategory(int catId, String name, boolean searchable){
		categoryId = catId;
		categoryName = name;
		isSearchable = searchable;
	}
	
	public int getCategoryId(){
		return categoryId;
	}
	
	public String getCategoryName(){
		return categoryName;
	}
	
	public boolean isSearchable(){
		return isSearchable;
	}
}
