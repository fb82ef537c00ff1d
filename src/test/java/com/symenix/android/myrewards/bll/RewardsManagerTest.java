/*
 * Drives RewardsManager's listener-based calls against the backend rule and checks error codes,
 * returned data and the error messages they map to. call wraps each operation with a listener that
 * stores the answer in an AtomicReference, then waits on Backend.await until the answer arrives.
 * It fails if no answer came. setUp signs a user in first. One test redeems reward 5 until the
 * points run out, then reads the history and the account; the other test signs in as a guest and
 * expects the not-allowed message.
 */
package com.symenix.android.myrewards.bll;

import static org.junit.Assert.*;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.rewards.Account;
import com.melvoto.android.core.sal.rewards.Reward;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardsManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    /** The listener's answer: error code and data. */
    private static final class Answer<T> {
        /**
         * The listener's error code: 0 on success here, and refusals leave data null.
         */
        int code;
        T data;
    }

    private static <T> Answer<T> call(Consumer<OperationDataListener<T>> operation) throws InterruptedException {
        // The AtomicReference makes the listener's answer visible to the polling test thread,
        // whichever thread runs the callback.
        final AtomicReference<Answer<T>> answer = new AtomicReference<>();
        operation.accept(new OperationDataListener<T>() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg, T data) {
                Answer<T> a = new Answer<>();
                a.code = errorCode;
                a.data = data;
                answer.set(a);
            }
        });
        Backend.await(() -> answer.get() != null);
        // Fails with "no answer" when the wait ends without a callback, instead of a
        // NullPointerException in the caller.
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "rebels2024", l)));
    }

    @Test
    public void redeemAsTheRedeemScreenDoesUntilThePointsRunOut() throws Exception {
        // the screen's reward asks for the vendor's code; the account starts with 150 points
        Answer<Account> redeemed = call(l -> RewardsManager.Instance.redeemReward(5, "soda5", l));
        assertEquals(0, redeemed.code);
        // The account starts at 150 points and reward 5 costs 100, so 150 - 100 leaves 50; the
        // lower-case vendor code is accepted.
        assertEquals(50, redeemed.data.getPoints());

        Answer<Reward[]> history = call(l -> RewardsManager.Instance.getRewardHistory(l));
        assertEquals(1, history.data.length);
        assertEquals(5, history.data[0].getRewardId());
        assertNotNull(history.data[0].getRedeemedDate());

        // 100 points again with 50 left: refused, the screen shows the insufficient points message
        Answer<Account> refused = call(l -> RewardsManager.Instance.redeemReward(5, "SODA5", l));
        // With 50 points against the 100 needed, the refusal returns no account and an error code
        // that ServerManager maps to the insufficient points string.
        assertEquals(29, refused.code);
        assertNull(refused.data);
        assertEquals(R.string.reward_redemption_insufficient_points_error, ServerManager.getErrorStringResource(refused.code, 0));
        // The cast fixes T as Account; otherwise the implicit lambda gives no type, and
        // .data.getPoints() would not compile. The balance stays at 50 because the refused
        // redemption deducted nothing.
        assertEquals(50, call((Consumer<OperationDataListener<Account>>) l -> RewardsManager.Instance.getAccount(l)).data.getPoints());
    }

    @Test
    public void aGuestHasNoRewardsAccount() throws Exception {
        AuthManager.Instance.logoutUserInternal();
        // The anonymous login must succeed, so the refusal that follows comes from the guest's
        // rights.
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        Answer<Account> refused = call((Consumer<OperationDataListener<Account>>) l -> RewardsManager.Instance.getAccount(l));
        assertEquals(R.string.user_operation_not_allowed, ServerManager.getErrorStringResource(refused.code, 0));
    }
}
