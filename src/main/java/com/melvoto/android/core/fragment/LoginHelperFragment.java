package com.melvoto.android.core.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AssetsManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

/***
 * Helper fragment for handling login & (guest) logout functionality.
 */

public class LoginHelperFragment extends BaseFragment
{
	/**
	 * on logout call.
	 * @param userId - The Id of the logged out user.
	 */
	public void handleUserLogout(String userId)
	{
		// A false flag sends the task down the logout branch, which clears this user's data and
		// then broadcasts a forced logout.
		new LoginTask(false, userId).execute();
	}

	/**
	 * on login call.
	 */
	protected void handleUserLogin()
	{
		// download app assets (at config) before triggering login AsyncTask
		if (Config.Instance.getConfigBoolVal(ConfigValue.AssetsApiSupported))
		{
			// The login task starts in the callback whatever errorCode or errorMsg report, so
			// login still goes ahead after a failed asset download.
			AssetsManager.getInstance().getAssetsFromApi(
				new OperationListener()
				{
					@Override
					public void onOperationComplete(int errorCode, String errorMsg)
					{
						new LoginTask(true, null).execute();
					}
				});
		}
		else
		{
			new LoginTask(true, null).execute();
		}
	}

	protected void onPreUserLogin(){}

	/**
	 * override to handle completion of Login/Logout
	 */
	protected void onPostUserLogin(){}

	/**
	 * AsyncTask to handle user login functionality
	 */
	private class LoginTask extends AsyncTask<Void, Void, Void>
	{
		boolean mLogin;
		String mUserId;

		public LoginTask(boolean login, String userId)
		{
			mLogin = login;
			mUserId = userId;
		}

		@Override
		protected void onPreExecute()
		{
			onPreUserLogin();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// This names the worker thread so the task can be told apart in thread dumps and logs.
			Thread.currentThread().setName("BaseActivityLoginAsyncTask");

			if(mLogin)
			{
				// for login calls, transfer any user guest user data
				UserManager.Instance.initUser();

				String anonUserId = AuthManager.Instance.getAnonymousUserId();
				// Guest data is transferred only when an anonymous id exists.
				if (!TextUtils.isEmpty(anonUserId))
				{
					UserManager.Instance.transferUsersData(anonUserId);
				}

				// handle favorite sport selection
				if (BaseApplication.theInstance().isFavouriteSportSupported() && getResources().getBoolean(com.melvoto.android.core.R.bool.show_category_selection_screen))
				{
					// clear local selections
					SportSelectionManager.Instance.clearCategoriesPrefrences();

					// attempt to update user's sport preferences
					PropertyBagResponse favSportsResp = null;
					// Any failure here leaves favSportsResp null, so only locally saved selections
					// can be applied.
					try
					{
						favSportsResp = SportSelectionManager.Instance.getUserFavoriteSports();
					}
					catch (Exception ex){}
					String selectedCategories = null;

					// grab if any previous favorites are saved
					String temp = SportSelectionManager.Instance.getCommaSeparatedSelectedSports();

					// The local selections must be read before this delete, or they would be lost
					// before they can take priority.
					SportSelectionManager.Instance.deleteAllFavorites();

					// prefer locally saved favorites, otherwise fall back to the user's stored favorites
					if(!TextUtils.isEmpty(temp))
					{
						selectedCategories = temp;
					}
					else if(favSportsResp != null)
					{
						selectedCategories = favSportsResp.getValue();
					}
					// This receives null when neither local nor stored favorites exist.
					SportSelectionManager.Instance.updateUserFavouriteSports(selectedCategories);

					// set push notification tags for the favorite sports
					if(favSportsResp != null && !TextUtils.isEmpty(selectedCategories))
					{
						// Tags are set only when the stored favorites were fetched and the chosen
						// selection is non-empty.
						SportSelectionManager.Instance.setPushNotificationTags();
					}
				}

				if (Config.Instance.getConfigBoolVal(ConfigValue.MyGroupsSupported)
					&& CoreApplication.getInstance().getPushNotificationHelper().getUserPushPreference())
				{
					// check for user segments and update relative groups as segmented
					SegmentsManager.Instance.refreshUserSegments();
					SegmentsManager.Instance.updateSegmentPushTags(AuthManager.Instance.getUserId(), true);
				}
			}
			else
			{
				// clear the user's bag
				UserManager.Instance.clearUser(mUserId);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The task can finish after the fragment is detached, and then no activity is started
			// and nothing is broadcast.
			if (isAdded())
			{
				if (mLogin)
				{
					Intent intent = null;
					try
					{
						// Retrieve the intent the user originally requested.
						intent = getActivity() == null || getActivity().getIntent() == null ?
							null : (Intent)getActivity().getIntent().getParcelableExtra("nextintent");
						// Test for a null intent, which will occur if no next intent was passed along.
						if (intent == null)
						{
							intent = new Intent(getActivity(), CoreApplication.getInstance().getMainActivity());
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// make sure fresh screen is loaded
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Together with NEW_TASK, this replaces the current task, so Back cannot
						// return to the login screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

						startActivity(intent);
					}
					// If the intent can't be handled, log this on the console.
					// Additionally, show the main application screen as a default, so that the app can be kept in a state that's usable.
					catch (ActivityNotFoundException anfe)
					{
						Logger.w("The intent (" + intent.toString() + ") could not be handled by any activity.");
						// Prevent crash from failed transition
						startActivity(new Intent(getActivity(), CoreApplication.getInstance().getMainActivity()));
					}

					onPostUserLogin();
				}
				else
				{
					// On logout the subclass hook runs before the broadcast is sent.
					onPostUserLogin();
					// broadcast the forced logout locally
					Intent broadcastIntent = new Intent(BaseActivity.ACTION_FORCE_LOGOUT);
					broadcastIntent.putExtra("data", getString(com.melvoto.android.core.R.string.guest_login));
					CoreApplication.getInstance().localBroadcast(broadcastIntent);
				}
			}

		}
	}
}
