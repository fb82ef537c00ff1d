/*
 * Shows a prompt asking the user whether to allow push notifications, and leaves it once either
 * button is tapped. Both buttons call allow with a different flag. allow stores the choice with
 * the push helper and, when accepting, adds push tags and may enable segment notifications. It
 * then records analytics when configured, sets the run-once flags and starts the next activity.
 * The run-once flags are also set as soon as the screen is created, and the tap areas of the two
 * buttons are enlarged through a shared touch delegate on their parent.
 */
package com.melvoto.android.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.TouchDelegateComposite;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.SegmentsManager;

public class NotificationPromptFragment extends BaseFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_notification_user_prompt, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Set when the screen is created, not only in allow, so the flag is set even if neither
        // button is ever tapped.
        RunOnce.NotificationsPrompt.setHasRun();

        if(CoreApplication.getInstance().usingPushWoosh())
            RunOnce.PushWooshUpgradeFlag.setHasRun();

        final TextView txtmayBeLater = (TextView) getView().findViewById(R.id.txt_may_be_later);
        final TextView txtContinue = (TextView) getView().findViewById(R.id.txt_continue);

        txtmayBeLater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                allow(false);
            }
        });

        txtContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                allow(true);
            }
        });

        // Both text views must share this parent, since one composite delegate on it serves both.
        final View parent = (View) txtmayBeLater.getParent();
        final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);

        // Stays 0 when the host is not a BaseActivity, and 0 is then the minimum size passed to
        // newDelegate.
        int iconMinSizeRequired = 0;

        if(getActivity() != null && getActivity() instanceof BaseActivity)
            iconMinSizeRequired = ((BaseActivity) getActivity()).getClickablesMinSizeRequired();

        if (isAdded())
        {
            final int finalIconMinSizeRequired = iconMinSizeRequired;
            // Posted to the parent's queue, so the delegates are built after this callback returns
            // rather than while the views are still being set up.
            parent.post(new Runnable()
            {
                @Override
                public void run()
                {
                    delegatesParent.newDelegate(txtmayBeLater, finalIconMinSizeRequired);
                    delegatesParent.newDelegate(txtContinue, finalIconMinSizeRequired);
                    parent.setTouchDelegate(delegatesParent);
                }
            });
        }
    }

    /**
     * Maybe later calls this with false and Continue with true; either way it ends by leaving the
     * screen through navigateToMainPage.
     */
    protected void allow(boolean isAllowed)
    {
        PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

        pushHelper.setUserPushPreference(isAllowed);

        if(isAllowed)
        {
            pushHelper.addAllTags(getActivity());

            // Segment work is done only when the login state is 1, and push tags are updated only
            // if enabling the segments in the database returns true.
            if(AuthManager.Instance.getLoginState() == 1)
            {
                if(SegmentsManager.Instance.enableAllSegmentNotificationsInDB(true))
                    SegmentsManager.Instance.updateSegmentPushTags(AuthManager.Instance.getUserId(), true);
            }
        }

        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
        {
            AnalyticsManager.Instance.recordFlurryAnalytics(isAllowed ? AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_ACCEPTED.toString() : AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_DECLINED.toString(), null);
            // getUserPushPreference is read after setUserPushPreference above, so the event
            // reports the value just stored.
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", isAllowed ? "Allow Push Notifications" : "Decline Push Notifications", isAllowed ? "Accept" : "Decline", null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
        }

        RunOnce.NotificationsPrompt.setHasRun();

        if(CoreApplication.getInstance().usingPushWoosh())
            RunOnce.PushWooshUpgradeFlag.setHasRun();

        navigateToMainPage();
    }

    protected void navigateToMainPage()
    {
        // The host's launching intent can carry a ready-made "nextintent" to open; without it the
        // app's main activity is started.
        Intent nextIntent = getActivity().getIntent().getParcelableExtra("nextintent");

        startActivity(nextIntent != null ? nextIntent : new Intent(getActivity(), CoreApplication.getInstance().getMainActivity()));

        getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        // Finishing the host takes the prompt off the back stack, so Back from the next screen
        // does not return here.
        getActivity().finish();
    }
}
