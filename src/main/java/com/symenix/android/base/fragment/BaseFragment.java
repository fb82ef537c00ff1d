package com.symenix.android.base.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.symenix.android.base.R;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.util.IntentUri;

/**
 * Base fragment that optionally loads a config, manages one progress dialog and forwards
 * navigation requests to a BaseActivity host.
 */
public class BaseFragment extends Fragment
{
	
	protected ProgressDialog mProgressDialog;
    protected BaseConfig mConfig;


	/**
	 * Get or create a config object (Also call super() at the onCreate
	 * of the child)
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Config is loaded at most once per instance. A retained mConfig is kept when onCreate
		// runs again.
		if (mConfig == null && supportConfig()) {
			mConfig = (BaseConfig) ConfigLoader.getConfigObject(getActivity(),
					getConfigJsonResId(), getConfigClass());
		}
		super.onCreate(savedInstanceState);
	}



    /**
     * When an activity is being reused. this method should be called.
     *
     * @param newIntent the new intent
     */
    public void onActivityNewIntent(final Intent newIntent)
    {
        // base implementation does nothing
    }


	/**
	 * Subclass to override for the inclusion of config
	 * 
	 * @return whether a config object is loaded
	 */
	protected boolean supportConfig() {
		return false;
	}

	/**
	 * Subclass to define the config json resource
	 * 
	 * @return the config json resource id
	 */
	protected int getConfigJsonResId() {
		// 0 is never a valid resource id. A subclass returning true from supportConfig must
		// override this as well.
		return 0;
	}
	
	protected Class getConfigClass() {
		return BaseConfig.class;
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreate because it needs the hosting activity's window.
		disableAutoFill();
	}


    /**
     * Shows a progress animation.
     */
    protected void showProgressAnimation(boolean show)
    {
        // A detached fragment has no activity to host a dialog, so the call is ignored.
        if (!isAdded())
        {
            return;
        }
        if (show)
        {
            if (mProgressDialog == null)
            {
                // Created lazily on first show and reused after that.
                mProgressDialog = createProgressDialog();
            }

            if (!mProgressDialog.isShowing())
            {
                mProgressDialog.show();
            }
        }
        else
        {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * @return the created progress dialog
     */
    protected ProgressDialog createProgressDialog()
    {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Below Lollipop the dialog carries a text message. From Lollipop on it shows only the
        // indeterminate spinner on a transparent window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }


	/**
	 *
	 * Disable the "autofill" feature for the whole window of the hosting activity.
	 */
	private void disableAutoFill()
	{
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			// NO_EXCLUDE_DESCENDANTS on the decor view turns autofill off for every view in the
			// activity's window, not just this fragment's. The call exists only from API 26 (O).
			getActivity().getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		}
	}

    /**
     * Convenience method for getting {@link IntentUri} of the launched intent. <br>
     * It is possible to return a null value. Subclass would need to handle the
     * null value.
     *
     * @return an instance of the intent uri
     */
    protected IntentUri getIntentUri()
    {
        // make sure we are attached to activity before processing
        if (!isAdded() || !(getActivity() instanceof BaseActivity))
        {
            // Null when detached or when the host is not a BaseActivity, so callers must check.
            return null;
        }

        return ((BaseActivity) getActivity()).getIntentUri();
    }

    /**
     * Sends a navigate to landing page request to the activity that is hosting
     * this fragment. This only works if the activity hosting this fragment
     * derives from base activity (such as activity groups, or a normal activity)
     */
    protected void navigateToLandingPage()
    {
        // Does nothing when detached or when the host is not a BaseActivity.
        if (!isAdded() || !(getActivity() instanceof BaseActivity))
        {
            return;
        }
        ((BaseActivity) getActivity()).navigateToLandingPage();
    }

    protected void navigateToLandingPage(final Intent nextLaunch, final int nextLaunchLoginState)
    {
        // Same guard as the overload above; the login state is passed through unchanged.
        if (!isAdded() || !(getActivity() instanceof BaseActivity))
        {
            return;
        }
        ((BaseActivity) getActivity()).navigateToLandingPage(nextLaunch, nextLaunchLoginState);
    }

}
