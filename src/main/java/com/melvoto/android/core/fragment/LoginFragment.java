/*
 * Checks the two fields, starts a login with a progress overlay, and reacts to the result. On
 * success, LoginHelperFragment's handleUserLogin takes over, and onPostUserLogin hides the overlay
 * once it is done. On failure, the overlay is hidden and a sign-in error dialog shows a message
 * chosen from the error code.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.customviews.ProgressWidget;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationListener;

/**
 * Email and password sign-in. A successful login goes on through LoginHelperFragment to the
 * "nextintent" extra or the main screen.
 */
public class LoginFragment extends LoginHelperFragment {

    private ProgressWidget mProgress;
    private EditText mEmail;
    private EditText mPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mProgress = new ProgressWidget();
        // The overlay is attached to the layout's rl_parent view, so that view must exist in
        // fragment_login.
        mProgress.loadWidget(getActivity(), getView().findViewById(R.id.rl_parent));
        mEmail = (EditText) getView().findViewById(R.id.edtEmail);
        mPassword = (EditText) getView().findViewById(R.id.edtPassword);
        getView().findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClicked();
            }
        });
    }

    private void onSignInClicked() {
        // Only the email is trimmed. The password is sent exactly as typed, because spaces may be
        // part of it.
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.login_missing_credentials));
            return;
        }
        mProgress.showProgress(true);
        AuthManager.Instance.loginUser(0, email, password, new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                // The answer can arrive after the fragment has been detached. getString and the
                // dialog need an attached activity, so a late answer is dropped.
                if (!isAdded()) {
                    return;
                }
                // 0 means success. Any other code leaves the user on this page with the fields
                // still filled.
                if (errorCode == 0) {
                    // The overlay stays visible here until onPostUserLogin runs.
                    handleUserLogin();
                } else {
                    mProgress.showProgress(false);
                    // Codes that ServerManager does not map fall back to the generic login
                    // message.
                    showError(getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_login)));
                }
            }
        });
    }

    @Override
    protected void onPostUserLogin() {
        mProgress.showProgress(false);
    }

    private void showError(String message) {
        ErrorDialog errDlg = new ErrorDialog(getActivity());
        errDlg.setValues(R.string.Sign_In, message);
        errDlg.show();
    }
}
