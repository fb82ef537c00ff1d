/*
 * Walks the auth manager's login state through the test backend: 0 with no session, 2 after a
 * guest login and 1 after a signed-in login. Failed and refused logins are checked to leave the
 * state at 0. Refused credentials are checked by mapping the returned code to a string resource
 * through the server manager.
 */
package com.melvoto.android.core.bll;

import static com.melvoto.android.core.Backend.call;
import static org.junit.Assert.*;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
    }

    @Test
    public void guestThenLoginThenLogout() throws Exception {
        assertEquals(0, AuthManager.Instance.getLoginState());
        assertEquals(0, call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        assertEquals(2, AuthManager.Instance.getLoginState());
        // The guest id is kept for two checks: a repeat guest login returns it, and after sign-in
        // getAnonymousUserId still returns it.
        String guestId = AuthManager.Instance.getUserId();
        assertNotNull(guestId);

        // the same device gets the same guest back
        assertEquals(0, call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        assertEquals(guestId, AuthManager.Instance.getUserId());

        // Signing in from the guest state switches the user id to the account's id, while the
        // guest id stays available as the anonymous id.
        assertEquals(0, call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "rebels2024", l)));
        assertEquals(1, AuthManager.Instance.getLoginState());
        assertEquals("1001", AuthManager.Instance.getUserId());
        assertEquals(guestId, AuthManager.Instance.getAnonymousUserId());
        assertEquals("Pat", AuthManager.Instance.getUserInfo().firstName);
        assertEquals("rebels2024", AuthManager.Instance.getPasswords()[0]);

        // Logout returns to state 0 and clears the user id, token and email. getUserInfo still
        // returns an object, since only its fields are cleared.
        assertEquals(0, call(l -> AuthManager.Instance.logoutUser(l)));
        assertEquals(0, AuthManager.Instance.getLoginState());
        assertNull(AuthManager.Instance.getUserId());
        assertNull(AuthManager.Instance.getAuthToken());
        assertNull(AuthManager.Instance.getUserInfo().email);
    }

    @Test
    public void refusedLoginsGiveTheirMessages() throws Exception {
        // The code from a refused login is not itself a resource. getErrorStringResource turns it
        // into one, with the generic error passed as the fallback.
        int code = call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "wrong", l));
        assertEquals(R.string.error_incorrect_password, ServerManager.getErrorStringResource(code, R.string.generic_unexpected_error));
        code = call(l -> AuthManager.Instance.loginUser(0, "nobody@example.com", "x", l));
        assertEquals(R.string.error_email_not_found, ServerManager.getErrorStringResource(code, R.string.generic_unexpected_error));
        assertEquals(0, AuthManager.Instance.getLoginState());

        // logging out needs a session
        assertNotEquals(0, call(l -> AuthManager.Instance.logoutUser(l)));

        // a server that can't be reached
        mServer.stop();
        // With the server stopped, the guest login returns 3 rather than one of the refusal codes
        // above, and the state stays logged out.
        assertEquals(3, call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        assertEquals(0, AuthManager.Instance.getLoginState());
    }
}
