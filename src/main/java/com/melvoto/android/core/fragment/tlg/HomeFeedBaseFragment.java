/*
 * Handles the user's answers to the home-feed push and location prompts, and animates views open
 * or closed by changing their height. allowPushNotification and enableGeo each store the choice,
 * apply it to the push or geo services, send analytics when the config allows it, mark the
 * prompt's run-once flag and clear the matching flag on MainActivity. expandView and collapseView
 * use the same method: a custom Animation rewrites the layout height on every frame. The duration
 * in milliseconds equals the height in density-independent pixels.
 */
package com.melvoto.android.core.fragment.tlg;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.olemiss.OlemissFeedFragment;

/**
 * HomeFeedBaseFragment class
 * <p/>
 * This class contains common methods relate to fragment
 */
public class HomeFeedBaseFragment extends OlemissFeedFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Prompt height in pixels kept for subclasses; nothing in this class reads or writes it.
     */
    protected int promptInitialHeight;

    /**
     * Called with the user's answer to the push prompt. Push tags and segment updates run only
     * when the user accepts. Analytics, the run-once flag and the activity flag are updated for
     * either answer.
     */
    protected void allowPushNotification(boolean allow)
    {
        // Returns before any work if the fragment is detached, since getActivity() would then be
        // null.
        if (!isAdded())
            return;

        // Update notification flag
        BaseApplication.theInstance().getPushNotificationHelper().setUserPushPreference(allow);

        if (allow)
        {
            BaseApplication.theInstance().getPushNotificationHelper().addAllTags(getActivity());
            // Segment push tags are updated only for login state 1, and only when enabling all
            // segment notifications in the database returns true.
            if (AuthManager.Instance.getLoginState() == 1 && SegmentsManager.Instance.enableAllSegmentNotificationsInDB(true))
                SegmentsManager.Instance.updateSegmentPushTags(AuthManager.Instance.getUserId(), true);
        }

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
        {
            AnalyticsManager.Instance.recordFlurryAnalytics(allow ? AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_ACCEPTED.toString() : AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_DECLINED.toString(), null);
            // Besides the answer label, this sends the login state and the stored push preference
            // as read back after the update above.
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Allow Push Notifications", allow ? "Accept" : "Decline", null, null, null, null, null, AuthManager.Instance.getLoginState(), BaseApplication.theInstance().getPushNotificationHelper().getUserPushPreference(), null, null);
        }

        // Marks the home push prompt as run for the RunOnce checks that read this flag.
        RunOnce.PushNotificationHomePrompt.setHasRun();
        if (CoreApplication.getInstance().usingPushWoosh())
            RunOnce.PushWooshUpgradeFlag.setHasRun();

        // The flag lives on MainActivity, so the cast is made only when the fragment is still
        // attached and the host is one.
        if (isAdded() && getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).isPushNotificationPromptToBeShown = false;
    }

    /**
     * Called with the user's answer to the location prompt. Declining stores nothing and leaves
     * the geo services untouched; only analytics and the run-once flag record it.
     */
    protected void enableGeo(boolean enable)
    {
        if (!isAdded())
            return;

        if (enable)
        {
            PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission", "proximityServices", true);
            GeoManager.Instance.enableGeo(getActivity());
            CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);

            // Check the device location settings
            if (PermissionHelper.Instance.checkDeviceLocationSettings(getActivity()))
            {
                // Show location settings page
                Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Reached only when the device location check returns true; it opens the system
                // location-source settings screen.
                startActivity(myIntent);
            }
        }

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
        {
            AnalyticsManager.Instance.recordFlurryAnalytics(enable ? AnalyticsEvent.ACTION_GEO_LOCATIONS_ACCEPTED.toString() : AnalyticsEvent.ACTION_GEO_LOCATIONS_DECLINED.toString(), null);
            // The push preference is sent here too, in the same argument slot the push prompt
            // uses, not the geo choice.
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Allow Location Services", enable ? "Accept" : "Decline", null, null, null, null, null, AuthManager.Instance.getLoginState(), BaseApplication.theInstance().getPushNotificationHelper().getUserPushPreference(), null, null);
        }

        RunOnce.GeoLocationHomePrompt.setHasRun();
        if (isAdded() && getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).isLocationServicesPromptToBeShown = false;
    }

    /**
     * Grows the view from one pixel to initialheight, then hands its height back to WRAP_CONTENT.
     * For initialheight 300 on a density-2.0 screen the animation lasts 150 ms, and halfway
     * through the height is 150.
     */
    public void expandView(final View view, final int initialheight)
    {
        // The view is set to one pixel before it becomes visible, so the first frame never shows
        // it at full height.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation endAnim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // The final frame sets WRAP_CONTENT rather than initialheight, so content that
                // changed size meanwhile still fits.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (initialheight * interpolatedTime);
                view.requestLayout();
            }

            // Returns true to tell the animation framework that the view's bounds change while
            // this runs.
            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        // Pixels divided by density give one millisecond per dp; the result is truncated to an
        // int.
        endAnim.setDuration((int) (initialheight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(endAnim);
    }

    /**
     * Shrinks the view from initialheight to zero and hides it on the last frame. With 300 at
     * interpolatedTime 0.25, the height becomes 300 - 75 = 225.
     */
    public void collapseView(final View view, final int initialheight)
    {
        Animation endAnim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if (interpolatedTime == 1)
                {
                    // The last frame changes only the visibility, so the height stays at its last
                    // value; expandView resets it to 1 before showing the view again.
                    view.setVisibility(View.GONE);
                }
                else
                {
                    view.getLayoutParams().height = initialheight - (int) (initialheight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        endAnim.setDuration((int) (initialheight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(endAnim);
    }
}
