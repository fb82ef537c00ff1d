package com.melvoto.android.core.bll;

import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.auth.LoginResponse;
import com.melvoto.android.core.sal.auth.UserInfo;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.sal.auth.NewExternalUser;
import com.symenix.android.base.util.Logger;

import java.net.MalformedURLException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * The user's session with the auth server (AuthSvcUrl): login, anonymous (guest) login, new users
 * and logout. The login state is 0 when nobody is logged in, 1 for a registered user and 2 for an
 * anonymous one. The session (user id, token, profile) lives in the preferences, so it outlives the
 * process; the token goes with every authenticated server call.
 */
public enum AuthManager {
    Instance;

    private static final String TAG = "AUTH_MGR";
    private static final String PREF_FILE = "Auth";
    private static final String PREF_LOGIN_STATE = "login_state";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_ANONYMOUS_USER_ID = "anonymous_user_id";
    private static final String PREF_USER_INFO = "user_info";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_DEVICE_ID = "device_id";

    /**
     * Logs a registered user in. loginType 0 is an email and password, 1 a Facebook user id and
     * access token. An unknown user answers error 6, a wrong password error 1.
     */
    public void loginUser(int loginType, String userName, String password, OperationListener listener) {
        post("/auth/login", LoginRequest.class, new LoginRequest(loginType, userName, password),
                1, (loginType == 0) ? password : null, listener);
    }

    /**
     * Logs this device's guest account in, which the server creates on first use.
     */
    public void loginAnonymousUser(OperationListener listener) {
        post("/auth/anonymous", DeviceRequest.class, new DeviceRequest(getDeviceId()), 2, null, listener);
    }

    /**
     * Creates an account from an outside login and logs it in; an outside account that already has
     * one answers error 13.
     */
    public void createUser(NewExternalUser user, OperationListener listener) {
        post("/auth/users", NewExternalUser.class, user, 1, null, listener);
    }

    /**
     * Ends the session on the server; only when the server accepts it is the local session cleared.
     */
    public void logoutUser(final OperationListener listener) {
        String url = Config.Instance.getConfigStrVal(ConfigValue.AuthSvcUrl) + "/auth/logout";
        try {
            ServiceHelper.logServerRequest(TAG, url, true, true, null, null);
            ServiceHelper.invokePostAPI(url, true, null, null, ServiceResponse.class, new Response.Listener<ServiceResponse>() {
                @Override
                public void onResponse(ServiceResponse rsp) {
                    if (rsp != null && rsp.errorCode == 0) {
                        logoutUserInternal();
                        report(listener, 0, null);
                    } else {
                        report(listener, rsp == null ? 12 : rsp.errorCode, rsp == null ? null : rsp.errorMsg);
                    }
                }
            }, ServiceHelper.getErrorListener(listener));
        } catch (MalformedURLException e) {
            Logger.logException(TAG, e);
            report(listener, 12, "Invalid auth service URL");
        }
    }

    /**
     * Forgets the session on this device without telling the server.
     */
    public synchronized void logoutUserInternal() {
        Logger.d(TAG, String.format("Logging out user %s", getUserId()));
        save(0, null, null, null, null, null);
    }

    public synchronized int getLoginState() {
        return PreferencesManager.Instance.retrieveValue(Integer.class, PREF_FILE, PREF_LOGIN_STATE, 0);
    }

    /**
     * @return the id of the logged-in user, registered or anonymous; null when nobody is
     */
    public synchronized String getUserId() {
        return get(PREF_USER_ID);
    }

    /**
     * @return the anonymous user a registered user logged in from, whose data is theirs now; null
     * when the login did not follow a guest session
     */
    public synchronized String getAnonymousUserId() {
        return get(PREF_ANONYMOUS_USER_ID);
    }

    /**
     * @return the profile of the logged-in user; its fields are null when unknown
     */
    public synchronized UserInfo getUserInfo() {
        String info = get(PREF_USER_INFO);
        return (info == null) ? new UserInfo() : new Gson().fromJson(info, UserInfo.class);
    }

    /**
     * @return the passwords the user logged in with: [0] the account's own, null for a login that had
     * none (guest or Facebook)
     */
    public synchronized String[] getPasswords() {
        return new String[] { get(PREF_PASSWORD) };
    }

    /**
     * @return the token authenticated server calls carry, null when nobody is logged in
     */
    public synchronized String getAuthToken() {
        return (getLoginState() == 0) ? null : get(PREF_TOKEN);
    }

    /**
     * Posts a login request and, when the server accepts it, starts the session it answers.
     */
    private void post(String path, Class<?> requestClass, Object request, final int loginState, final String password,
                      final OperationListener listener) {
        String url = Config.Instance.getConfigStrVal(ConfigValue.AuthSvcUrl) + path;
        try {
            ServiceHelper.logServerRequest(TAG, url, false, true, null, null);
            Response.Listener<LoginResponse> answer = new Response.Listener<LoginResponse>() {
                @Override
                public void onResponse(LoginResponse rsp) {
                    if (rsp == null || rsp.errorCode != 0 || rsp.data == null || TextUtils.isEmpty(rsp.data.userId)) {
                        Logger.e(TAG, "Error - login refused: " + (rsp == null ? "no data" : rsp.errorMsg));
                        report(listener, (rsp == null || rsp.errorCode == 0) ? 12 : rsp.errorCode, rsp == null ? null : rsp.errorMsg);
                    } else {
                        startSession(loginState, rsp.data, password);
                        report(listener, 0, null);
                    }
                }
            };
            Response.ErrorListener error = ServiceHelper.getErrorListener(listener);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ServiceHelper.invokePostAPI(url, false, requestClass, request, LoginResponse.class, answer, error);
            } else {
                // Off the main thread (the startup queue) the call waits for its answer and reports
                // it on the caller's thread, so the listener may throw to the caller.
                RequestFuture<LoginResponse> future = RequestFuture.newFuture();
                ServiceHelper.invokePostAPI(url, false, requestClass, request, LoginResponse.class, future, future);
                try {
                    answer.onResponse(future.get());
                } catch (ExecutionException e) {
                    error.onErrorResponse((VolleyError) e.getCause());
                } catch (InterruptedException e) {
                    report(listener, 12, "Login interrupted");
                }
            }
        } catch (MalformedURLException e) {
            Logger.logException(TAG, e);
            report(listener, 12, "Invalid auth service URL");
        }
    }

    /**
     * A registered login straight after a guest session remembers the guest, so its data can move over.
     */
    private synchronized void startSession(int loginState, LoginResponse.LoginData data, String password) {
        String anonymousUserId = (loginState == 1 && getLoginState() == 2) ? getUserId() : null;
        save(loginState, data.userId, data.token, anonymousUserId, data.user, password);
        Logger.d(TAG, String.format("User %s logged in, state %d", data.userId, loginState));
    }

    private static void report(OperationListener listener, int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onOperationComplete(errorCode, errorMsg);
        }
    }

    private static String get(String key) {
        return PreferencesManager.Instance.retrieveValue(String.class, PREF_FILE, key, null);
    }

    private static void save(int loginState, String userId, String token, String anonymousUserId, UserInfo info, String password) {
        PreferencesManager p = PreferencesManager.Instance;
        p.storeKeyValue(Integer.class, PREF_FILE, PREF_LOGIN_STATE, loginState);
        p.storeKeyValue(String.class, PREF_FILE, PREF_USER_ID, userId);
        p.storeKeyValue(String.class, PREF_FILE, PREF_TOKEN, token);
        p.storeKeyValue(String.class, PREF_FILE, PREF_ANONYMOUS_USER_ID, anonymousUserId);
        p.storeKeyValue(String.class, PREF_FILE, PREF_USER_INFO, (info == null) ? null : new Gson().toJson(info));
        p.storeKeyValue(String.class, PREF_FILE, PREF_PASSWORD, password);
    }

    /**
     * The id the server knows this installation's guest account by, made once.
     */
    private synchronized String getDeviceId() {
        String id = PreferencesManager.Instance.retrieveValue(String.class, PREF_FILE, PREF_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferencesManager.Instance.storeKeyValue(String.class, PREF_FILE, PREF_DEVICE_ID, id);
        }
        return id;
    }

    private static class LoginRequest {
        private final int loginType;
        private final String userName;
        private final String password;

        LoginRequest(int loginType, String userName, String password) {
            this.loginType = loginType;
            this.userName = userName;
            this.password = password;
        }
    }

    private static class DeviceRequest {
        private final String deviceId;

        DeviceRequest(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
