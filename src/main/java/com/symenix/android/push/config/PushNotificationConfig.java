package com.symenix.android.push.config;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;

import java.util.ArrayList;

/**
 * Push settings. Only the complex notification groups can be changed after construction, through
 * setComplexNotificationGroups.
 */
public class PushNotificationConfig extends BaseConfig {

	private AppNotifications appNotifications = null;
	public AppNotifications getAppNotifications() {	return appNotifications; }

	private String pushWooshTagName = null;
	public String getPushWooshTagName() { return pushWooshTagName; }

	/**
	 * This is an inner (non-static) class, so every instance needs an enclosing
	 * PushNotificationConfig.
	 */
	public class AppNotifications
	{
		private boolean footerEnabled=false;
		private String[] defaultStaticTags;
		private String[] defaultGroupIDs;

		private NotificationTagGroup basicNotifications = null;
		public NotificationTagGroup getBasicNotifications() {	return basicNotifications;	}
		private ComplexNotification[] complexNotifications = null;
		public boolean isFooterEnabled() {
			return footerEnabled;
		}

		public String[] getDefaultStaticTags() {
			return defaultStaticTags;
		}

		public String[] getDefaultGroupIDs() {
			return defaultGroupIDs;
		}

		/**
		 * The number of complex notification types enabled in the config
		 *
		 * @return Number of registered complex notification types
		 */
		public int getComplexNotificationCount()
		{
			// A null array counts as zero entries, so callers can loop without their own null
			// check.
			return complexNotifications == null ? 0 : complexNotifications.length;
		}

		/**
		 * An array of complex notification titles.
		 * (Index 0 is the title of the first complex notification, etc)
		 *
		 * @return Array of complex notification titles.
		 */
		public String[] getComplexNotificationTitles()
		{
			String[] titles = null;
			// Returns null, not an empty array, when there are no complex notifications, so
			// callers must check for null.
			if (complexNotifications != null && complexNotifications.length != 0)
			{
				titles = new String[complexNotifications.length];
				for (int i = 0; i < complexNotifications.length; i++) {
					// Titles keep the array order, so titles[i] belongs to
					// getComplexNotification(i).
					titles[i] = complexNotifications[i].getTitle();
				}
			}
			return titles;
		}

		/**
		 * Returns the complex notification at the chosen index.
		 * The index is the same as for getComplexNotificationTitles()
		 *
		 * @param idx Index of the complex notification to get
		 * @return The complex notification.
		 */
		public ComplexNotification getComplexNotification(int idx)
		{
			// idx must be in 0..count-1; any other index throws ArrayIndexOutOfBoundsException.
			// Null is returned only when the array itself is null.
			return (complexNotifications == null ? null : complexNotifications[idx]);
		}

		/**
		 * Gets a specific notification group for the complex notification that matches the
		 * chosen notification type and that has the given group ID.
		 *
		 * @param type The complex notification type to look in for the group
		 * @param groupID The ID of the group to search for
		 * @return The group, or null if no matching group is found
		 */
		public NotificationTagGroup getComplexNotificationTagGroup(PushNotificationHelper.NotificationType type, String groupID)
		{
			ComplexNotification notification = getComplexNotificationByType(type);
			if (notification != null)
			{
				NotificationTagGroup[] groups = notification.getGroups();
				if (groups != null)
				{
					for (NotificationTagGroup group : groups)
					{
						// Null groups and groups without an ID are skipped. If two groups share an
						// ID, the first one in the array wins.
						if (group != null && group.getGroupID() != null && group.getGroupID().equals(groupID))
						{
							return group;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Returns the IDs of all the tag groups for the given complex notification type
		 *
		 * @param type The complex notification type to grab the groups from
		 * @return IDs of all the groups for the notification type
		 */
		public String[] getDynamicComplexNotificationTagGroupIds(PushNotificationHelper.NotificationType type)
		{
			ComplexNotification notification = getComplexNotificationByType(type);
			ArrayList<String> groupIds = new ArrayList<>();
			if (notification != null)
			{
				NotificationTagGroup[] groups = notification.getGroups();
				if (groups != null)
				{
					for (NotificationTagGroup group : groups)
					{
						// Groups with a null ID are left out, so the result can be shorter than
						// getGroups() and its indices need not match.
						if (group != null && group.getGroupID() != null)
						{
							groupIds.add(group.getGroupID());
						}
					}
					// Gives an empty array when groups exist but none has an ID. Gives null when
					// no notification matches the type or it has no groups.
					return groupIds.toArray(new String[groupIds.size()]);
				}
			}
			return null;
		}

		/**
		 * Sets the dynamic notification tag groups for the complex notification of the given type
		 *
		 * @param type The complex notification type to set the groups for
		 * @param groups The new notification tag groups
		 */
		public boolean setComplexNotificationGroups(PushNotificationHelper.NotificationType type, NotificationTagGroup[] groups)
		{
			ComplexNotification notification = getComplexNotificationByType(type);
			if (notification != null)
			{
				// The array reference is stored directly, so later changes the caller makes to it
				// show up here.
				notification.setNotificationTagGroups(groups);
				return true;
			}
			return false;
		}

		/**
		 * Returns the ComplexNotification with a matching notification type
		 *
		 * @param type The type of complex notification type to search for
		 * @return The ComplexNotification matchin the given type, or null if no matching notification is found
		 */
		public ComplexNotification getComplexNotificationByType(PushNotificationHelper.NotificationType type)
		{
			if (complexNotifications != null)
			{
				for (ComplexNotification notification : complexNotifications)
				{
					// Matches on the int value of the type, and the first entry with that value
					// wins. type is dereferenced only while complexNotifications is non-null.
					if (notification != null && notification.getActionType() == type.getValue())
					{
						return notification;
					}
				}
			}
			return null;
		}
		private boolean showComplexNotificationIfLoggedIn=false;
		private boolean hideGroupNotificationIfNoSegment=false;

		public boolean isShowComplexNotificationIfLoggedIn() {
			return showComplexNotificationIfLoggedIn;
		}

		public boolean hideGroupNotificationIfNoSegment(){
			return hideGroupNotificationIfNoSegment;
		}
	}

	/**
	 * This is also an inner class and needs an enclosing PushNotificationConfig.
	 */
	public class ComplexNotification
	{
		private String title = null;
		public String getTitle() { return title; }
		private NotificationTagGroup[] groups = null;
		public NotificationTagGroup[] getGroups()
		{
			return groups;
		}
		private int actionType = 0;
		public int getActionType() { return actionType; }
		private String hexColor1 = null;
		public String getColor1() { return hexColor1; }
		private String hexColor2 = null;
		public String getColor2() { return hexColor2; }
		private String hexColor3 = null;
		public String getColor3() { return hexColor3; }
		private boolean isNavigationUpIntent=false;
		public boolean NavigationUpIntent() {
			return isNavigationUpIntent;
		}

		/**
		 * Sets the groups for this complex notification
		 *
		 * @param notificationGroups The new notification groups
		 */
		public void setNotificationTagGroups(NotificationTagGroup[] notificationGroups)
		{
			groups = notificationGroups;
		}
	}

}
