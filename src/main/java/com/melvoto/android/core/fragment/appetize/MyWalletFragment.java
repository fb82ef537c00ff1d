/*
 * Shows a wallet screen that switches between a "no card saved" and a "card saved" layout, based
 * on the card stored for the Appetize user. Both the main button and the edit-card link open the
 * Appetize payment settings. A tap goes through checkAppetizeLogin, then an optional Appetize
 * login, then validateAndStartAppetize and ensureLogin, and ends in startAppetize. The module
 * opens only when the app's login state is 1; otherwise a forced-auth broadcast carries the wallet
 * intent forward. Sign-out shows a result dialog, and its dismissal drives analytics, the Appetize
 * logout and handleUserLogout.
 */
package com.melvoto.android.core.fragment.appetize;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.appetizeclientlibrary.android.AppUtil;
import com.appetizeclientlibrary.android.AppetizeSession;
import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.proxy.ActionBarSettings;
import com.appetizeclientlibrary.android.proxy.CustomNavigationProxy;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.fragment.FacebookBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;

import java.util.HashMap;
import java.util.Map;

public class MyWalletFragment extends FacebookBaseFragment {

    /**
     * Widget fields are bound in setupWidgets during onActivityCreated and stay null before that,
     * so the layout helpers below must not run earlier.
     */
    private Button mButton;
    private TextView mTvInstructions;
    private TextView mTvTitleInstructions;
    private TextView mTvEditCard;
    private TextView mTvSignout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_wallet, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On small devices the activity is locked to portrait; the second request replaces the
        // first, leaving sensor-driven portrait as the one in effect.
        if(AppUtil.isSmallDevice(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // getView() is non-null here because onCreateView returned the inflated layout;
        // setupWidgets must run before setUpUI, which writes to the bound fields.
        setupWidgets(getView());

        // Analytics calls in this file all sit behind this same config flag, so nothing is
        // recorded when analytics is switched off.
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_MY_WALLET);
        }
        setUpUI();
    }

    private void setupWidgets(View view) {
        mButton = (Button) view.findViewById(R.id.button);
        mTvInstructions = (TextView) view.findViewById(R.id.instructions);
        mTvTitleInstructions = (TextView) view.findViewById(R.id.title_instructions);
        mTvEditCard = (TextView) view.findViewById(R.id.edit_cc);
        mTvSignout = (TextView) view.findViewById(R.id.sign_out);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAppetizeLogin();
            }
        });

        mTvEditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAppetizeLogin();
            }
        });

        mTvSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignOutClicked();
            }
        });
    }

    private void setUpUI(){
        //Start in the no-card-saved state
        hideAllWidgetsInCaseOfCreditCardNotSaved();

        // The card comes from the Appetize client library's stored user; TextUtils.isEmpty treats
        // both null and "" as empty, which selects the not-saved layout, and any other value
        // selects the saved layout.
        User appetizeUser = new User(getActivity());
        final String creditCard = appetizeUser.getCreditCard();
        if(TextUtils.isEmpty(creditCard)){
            hideAllWidgetsInCaseOfCreditCardNotSaved();
        } else {
            hideAllWidgetsInCaseOfCreditCardSaved();
        }
    }

    /**
     * In the not-saved state only the main button is shown; the edit and sign-out links are GONE,
     * so they take no layout space.
     */
    private void hideAllWidgetsInCaseOfCreditCardNotSaved(){
        mTvTitleInstructions.setText(getResources().getString(R.string.mywallet_instruction_title_before_card_saved));
        mTvInstructions.setText(getResources().getString(R.string.mywallet_desc_text));
        mTvEditCard.setVisibility(View.GONE);
        mTvSignout.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
    }

    /**
     * In the saved state the main button is GONE, and editing the card and signing out are reached
     * through the two text links instead.
     */
    private void hideAllWidgetsInCaseOfCreditCardSaved(){
        mTvTitleInstructions.setText(getResources().getString(R.string.mywallet_instruction_title_after_card_saved));
        mTvInstructions.setText(getResources().getString(R.string.mywallet_instruction_after_card_saved));
        mTvEditCard.setVisibility(View.VISIBLE);
        mTvSignout.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.GONE);
    }

    /**
     * Proceeds only when the account has an email and a first stored password; otherwise the tap
     * does nothing. A nonzero error code from the Appetize login is shown while the screen is up.
     */
    private void checkAppetizeLogin()
    {
        // Only the first stored password is used, so the array must have at least one element or
        // the index throws.
        final String[] accPasswords = AuthManager.Instance.getPasswords();
        final String accEmail = AuthManager.Instance.getUserInfo().email;
        if(accPasswords[0]!= null && accEmail!=null)
        {
            // Login state 1 is the app's logged-in state; Appetize login is attempted only then,
            // and only when Appetize has no session yet. When the app is not logged in, the flow
            // goes straight to validateAndStartAppetize, whose ensureLogin asks for
            // authentication.
            if(1 == AuthManager.Instance.getLoginState() && !AppetizeManager.Instance
                    .isLoggedIn(getActivity()))
            {
                AppetizeManager.Instance.loginUserWithAppetize(getActivity(),
                        accEmail, accPasswords[0],
                        new OperationListener() {
                            @Override
                            public void onOperationComplete(int errorCode, String errorMsg) {

                                // Error code 0 means success. The callback can arrive after the
                                // fragment is detached, so the error dialog is shown only while
                                // isAdded() is true.
                                if (errorCode == 0)
                                    validateAndStartAppetize();
                                else if (isAdded()) {
                                    ErrorDialog errorDlg = new ErrorDialog(getActivity());
                                    errorDlg.setValues(R.string.mywallet_title, errorMsg);
                                    errorDlg.show();
                                }
                            }
                        });
            }else {
                validateAndStartAppetize();
            }
        }
    }

    private void onSignOutClicked() {
        // The id is read before logoutUser runs and captured by both callbacks, which pass it to
        // handleUserLogout once the dialog is dismissed.
        final String userId = AuthManager.Instance.getUserId();
        AuthManager.Instance.logoutUser(new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                // The dialog shows the returned message on failure and the localized success
                // string when the error code is 0.
                String str = errorMsg;
                if (errorCode == 0) {
                    str = getResources().getString(R.string.sign_out_success_msg);
                }
                ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                    @Override
                    public void onDismissed(ErrorDialog.ErrorDialogButton button) {


                        // Follow-up work waits until the user dismisses the dialog, whichever
                        // button was pressed, and branches on the logout result captured above.
                        if (errorCode == 0) {

                            if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                                Map<AnalyticsEventProperty, String> params = new HashMap<>();
                                params.put(AnalyticsEventProperty.result, "success");
                                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MY_WALLET_SIGNOUT, params);
                            }

                            // A false return from the Appetize logout is logged and tracked as a
                            // profile sign-out failure, but it does not stop handleUserLogout from
                            // running.
                            if (!AppetizeManager.Instance.logoutuserFromAppetize(CoreApplication.getInstance()))
                            {
                                Logger.d("Error logging out from Appetize");
                                //track error message
                                if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                                    Map<AnalyticsEventProperty, String> params = new HashMap<>();
                                    params.put(AnalyticsEventProperty.result, "fail");
                                    params.put(AnalyticsEventProperty.msg, "Appetize logout failure");
                                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_SIGNOUT, params);
                                }
                            }
                            handleUserLogout(userId);


                        } else {
                            // On failure only the analytics event with the error message is
                            // recorded; the user stays logged in.
                            if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                Map<AnalyticsEventProperty, String> params = new HashMap<>();
                                params.put(AnalyticsEventProperty.result, "fail");
                                params.put(AnalyticsEventProperty.msg, errorMsg);
                                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MY_WALLET_SIGNOUT, params);
                            }
                        }
                    }
                });
                errorDlg.setValues(R.string.Sign_Out, str);
                errorDlg.show();
            }
        });
    }

    private void validateAndStartAppetize()
    {
        // The VIEW intent targets the first entry of action_my_wallet; CLEAR_TOP plus SINGLE_TOP
        // reuse an existing instance of the target. The intent is not started here; it is only
        // handed to ensureLogin as the step to resume after authentication.
        Intent clickIntent = new Intent(Intent.ACTION_VIEW);

        final String[] actions = getResources().getStringArray(R.array.action_my_wallet);

        clickIntent.setData( Uri.parse(actions[0]));
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {
            // Any state other than 1 means an auth request was broadcast, so this tap ends here.
            // An ActivityNotFoundException is logged and the flow falls through to startAppetize.
            if(1 != ensureLogin(clickIntent)) {
                return;
            }
        } catch(ActivityNotFoundException e) {
            //not handled, so go ahead
            Logger.w(String.format("%s not handled by any activity", actions[0]));
        }

        startAppetize();

    }

    private void startAppetize()
    {
        // Nothing opens when init returns false. Otherwise the menu proxy is cleared and the
        // back-press proxy installed before the payment settings module opens, followed by the
        // slide transition.
        if(AppetizeManager.Instance.init(getActivity()))
        {
            AppetizeSession.getInstance(getActivity()).setMenuProxy(null);
            // Set proxy defined below
            AppetizeSession.getInstance(getActivity()).setCustomNavigationProxy(new AppetizeOnBackPressProxy());
            AppetizeSession.getInstance(getActivity()).openPaymentSettingsModule(getActivity());
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        }
    }

    // this method checks the loginstate
    // if the user is already logged in then no action is required
    private int ensureLogin(Intent nextIntent)
    {
        // The returned value is this first read of the state. When it is not 1, ACTION_FORCE_AUTH
        // is sent as an in-process local broadcast carrying the wallet intent under "nextintent"
        // and an extra "data" of 1.
        int loginState = AuthManager.Instance.getLoginState();
        //if login is not established
        if(1 != AuthManager.Instance.getLoginState()) {
            // ask for authentication, then continue with the given intent
            Intent intent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
            intent.putExtra("nextintent", nextIntent);
            intent.putExtra("data", 1);

            CoreApplication.getInstance().localBroadcast(intent);
        }

        return loginState;
    }

    // Closes the Appetize screen on navigation press
    private class AppetizeOnBackPressProxy implements CustomNavigationProxy{

        private static final long serialVersionUID = 1L;

        /**
         * Finishes the activity the library passes in; any exception is printed and not rethrown,
         * so a failed close does not crash the app.
         */
        @Override
        public void onNavigationPress(AppCompatActivity activity) {
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Left empty, so the library's action bar settings are not changed.
         */
        @Override
        public void setupActionBar(ActionBarSettings actionBarSettings) {

        }
    }
}
