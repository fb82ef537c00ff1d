/*
 * Keeps one-time flags as bits of a single integer preference, with each constant owning one
 * power-of-two bit. The value is cached in mValue after the first read.
 */
package com.melvoto.android.core.bll;

import com.melvoto.android.core.db.PreferencesManager;

public enum RunOnce{
	NotificationsPrompt(1),
	GeoLocationsPrompt(2),
	MyShowLoginPrompt(4),
	InterStitialAdShown(8),
	PushWooshUpgradeFlag(16),
	SportsSelectionScreen(32),
	PushNotificationHomePrompt(64),
	GeoLocationHomePrompt(128),
	WinBackLocalNotification(256)

	;

	private final int id;
	RunOnce(int id) {
		this.id = id;
	}


	private static final String mPrefFile = "Settings";
	private static final String PREF_KEY_RUN_ONCE = "run_once";
	/**
	 * -1 means not loaded yet; getValue also maps a stored -1 to 0.
	 */
	private static int mValue = -1;
	
	public boolean hasRun()
	{
		// Example: GeoLocationsPrompt (2) with value 5 (binary 101) gives 2 & 5 = 0, so false.
		// setHasRun makes the value 7, and resetHasRun turns 7 back into 5.
		return (getId() & getValue()) == getId();
	}
	
	public void setHasRun()
	{
		// Locks the same monitor as the static synchronized helpers, so the read and the write
		// happen as one step.
		synchronized (RunOnce.class) {
			saveValue(getId() | getValue());
		}
	}	
	
	public void resetHasRun()
	{
		synchronized (RunOnce.class) {
			saveValue(~getId() & getValue());
		}
	}

	private int getId(){ return id; }

	private static synchronized int getValue()
	{
		if (mValue == -1) mValue = PreferencesManager.Instance.retrieveValue(Integer.class, mPrefFile,  PREF_KEY_RUN_ONCE, 0);
		if( mValue == -1 ) return 0;
		return mValue;
	}
	
	private static synchronized void saveValue(int value)
	{
		mValue = value;
		 PreferencesManager.Instance.storeKeyValue(Integer.class, mPrefFile, PREF_KEY_RUN_ONCE, mValue);
	}
}
