/*
 * Exercises the Facebook path of the sign-in landing screen and the fallback on the create-account
 * screen under Robolectric. The first test clicks the Facebook row and checks that the SDK's
 * FacebookActivity is launched. It then feeds a built Graph response straight into the fragment's
 * success callback and waits for the activity to finish, with the login state at 1. The second
 * test points setting 103 at a local socket that never replies, destroys the activity before the
 * request ends and expects no dialog. The third test sets 1001 to false and checks that the
 * create-account screen hides the Facebook row and routes the guest button to the landing screen.
 */
package com.melvoto.android.core.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.CreateAccountActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.bll.AuthManager;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInLandingFragmentTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Test
    public void facebookButtonReachesTheLoginManagerAndItsLoginSignsIn() throws Exception {
        Backend.target("1", "1");
        Backend.setting(1001, "true");
        SignInLandingActivity activity = Robolectric.buildActivity(SignInLandingActivity.class).setup().get();
        // With the row clicked, the started activity is the SDK's own FacebookActivity rather than
        // a screen of the app.
        activity.findViewById(R.id.rl_connect_fb).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());

        // Facebook's own service (the outside part) answers the login with a user new to the backend
        JSONObject me = new JSONObject("{\"id\":\"fb-77\",\"name\":\"Sam Fan\"}");
        // getDeclaredConstructor finds this constructor whatever its access modifier, and
        // setAccessible lets the test call it to build a response with the given JSON.
        Constructor<GraphResponse> response = GraphResponse.class.getDeclaredConstructor(GraphRequest.class,
                HttpURLConnection.class, String.class, JSONObject.class);
        response.setAccessible(true);
        SignInLandingFragment fragment = (SignInLandingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Calling the callback directly skips the real Facebook round trip; the token's user id
        // matches the id in the Graph JSON.
        fragment.onFacebookLoginSuccess(new AccessToken("fb-token", "0", "fb-77", null, null, null, null, null, null), me,
                response.newInstance(null, null, me.toString(), me));
        // Finishing is the sign-of-life of the flow; only after it are the login state and the
        // next screen checked.
        Backend.await(() -> activity.isFinishing());
        assertEquals(1, AuthManager.Instance.getLoginState());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLoginThatFailsAfterTheUserLeftEndsQuietly() throws Exception {
        Backend.target("1", "1");
        Backend.setting(1001, "true");
        ActivityController<SignInLandingActivity> controller = Robolectric.buildActivity(SignInLandingActivity.class).setup();
        SignInLandingFragment fragment = (SignInLandingFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        JSONObject me = new JSONObject("{\"id\":\"fb-4711\",\"name\":\"Sam Cook\"}");
        Constructor<GraphResponse> response = GraphResponse.class.getDeclaredConstructor(GraphRequest.class,
                HttpURLConnection.class, String.class, JSONObject.class);
        response.setAccessible(true);
        // the auth server takes the request but answers only after the user has left the screen, with a failure
        try (ServerSocket auth = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Backend.setting(103, "http://127.0.0.1:" + auth.getLocalPort());
            fragment.onFacebookLoginSuccess(new AccessToken("fb-token", "0", "fb-4711", null, null, null, null, null, null), me,
                    response.newInstance(null, null, me.toString(), me));
            // Destroying inside the try means the activity is already gone when the socket closes
            // and the failure reaches the fragment.
            controller.pause().stop().destroy();
        }
        // A condition that never turns true makes await wait its full 2000 timeout, which gives
        // the failed request time to reach its callback before the dialog check.
        Backend.await(() -> false, 2000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutFacebookCreateAccountLeadsToTheGuestStart() throws Exception {
        Backend.setting(1001, "false");
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_connect_fb).getVisibility());
        assertEquals(activity.getString(R.string.create_account_unavailable),
                ((TextView) activity.findViewById(R.id.create_account_text)).getText().toString());
        activity.findViewById(R.id.btn_guest).performClick();
        Intent guest = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInLandingActivity.class.getName(), guest.getComponent().getClassName());
        // The guest intent tags the landing screen with the guest_login string under
        // extra-login-type.
        assertEquals(activity.getString(R.string.guest_login), guest.getStringExtra("extra-login-type"));
    }
}
