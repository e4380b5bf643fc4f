/*
 * Drives real request jobs through MammutApp's job manager against the local ApiServer and checks
 * the events they post on the SessionsManager event bus. Each test starts the server, registers
 * this object as a subscriber, signs in through ApiStandIn and waits for the login activity to
 * finish before it queues a job. The finally block unregisters and stops the server, so the next
 * test starts from a new server. The two subscriber methods only collect events into lists, which
 * the awaited conditions poll.
 */
package pt.isa.mammut.network.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.MammutApp;
import pt.isa.mammut.activities.LoginActivity;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.GetMalfunctionsEvent;
import pt.isa.mammut.network.events.GetMaterialsTypeEvent;
import pt.isa.mammut.stubs.api.ApiServer;
import pt.isa.mammut.utils.AccountUtils;

/**
 * A request whose token has run out gets 401: BaseNetworkJob signs in again, stores the new token
 * and replays the request, whose event then arrives as if nothing happened. And a request that
 * nothing in the sync sends reaches its endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    /**
     * Copy-on-write lists, so events added on the delivering thread and read by the polled
     * conditions on the test thread need no extra locking.
     */
    private final List<GetMalfunctionsEvent> events = new CopyOnWriteArrayList<>();
    private final List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
    private final List<GetMaterialsTypeEvent> materialTypes = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onMalfunctions(GetMalfunctionsEvent event) {
        // The thread flag is added before the event, so once events.size() reaches 1 the flag read
        // by onMainThread.get(0) is already there.
        onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        events.add(event);
    }

    @Subscribe
    public void onMaterialTypes(GetMaterialsTypeEvent event) {
        materialTypes.add(event);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiStandIn.start();
        // Registered before signing in, so no event of the run is missed, and paired with the
        // unregister in finally so this object stops receiving once the test ends.
        SessionsManager.getInstance().getEventBus().register(this);
        try {
            final LoginActivity login = ApiStandIn.signIn("jsmith", "field-pass");
            ApiStandIn.await("the sign-in", login::isFinishing);
            AccountManager accounts = AccountManager.get(app);
            Account account = AccountUtils.getUserAccount(app, "jsmith");
            // The token stored by the sign-in, kept so the test can show later that the account
            // ends up holding a different one.
            String expired = accounts.peekAuthToken(account, AccountUtils.ACCOUNT_TYPE);
            assertNotNull(expired);

            // Every token issued so far now gets 401, so the request below can only succeed after
            // a new sign-in.
            server.expireTokens();
            MammutApp.getJobManager().addJobInBackground(new GetMalfunctionsRequest(true));
            // Waits for exactly one event. A failed first attempt that reached the bus would also
            // be counted here, and the success checks below would then fail.
            ApiStandIn.await("the replayed request", () -> events.size() == 1);

            assertTrue(events.get(0).isSuccess());
            assertEquals(200, events.get(0).getStatusCode());
            // Six is the number of malfunctions the server's data gives for this request.
            assertEquals(6, events.get(0).getResult().length);
            // the replayed request answers on the main thread, as the first one would
            assertTrue(onMainThread.get(0));
            String fresh = accounts.peekAuthToken(account, AccountUtils.ACCOUNT_TYPE);
            assertNotNull(fresh);
            // The token differs only if the replay stored the token from the new sign-in.
            assertNotEquals(expired, fresh);
        } finally {
            SessionsManager.getInstance().getEventBus().unregister(this);
            server.stop();
        }
    }

    @Test
    public void materialTypesAreFetched() throws Exception {
        ApiServer server = ApiStandIn.start();
        SessionsManager.getInstance().getEventBus().register(this);
        try {
            final LoginActivity login = ApiStandIn.signIn("jsmith", "field-pass");
            ApiStandIn.await("the sign-in", login::isFinishing);

            // Queued with a valid token, so this checks the endpoint and the event it produces,
            // not the refresh path.
            MammutApp.getJobManager().addJobInBackground(new GetMaterialTypeRequest());
            ApiStandIn.await("the material types", () -> materialTypes.size() == 1);

            assertEquals(200, materialTypes.get(0).getStatusCode());
            // Three is the number of material types in the server's data file.
            assertEquals(3, materialTypes.get(0).getResult().length);
        } finally {
            SessionsManager.getInstance().getEventBus().unregister(this);
            server.stop();
        }
    }
}
