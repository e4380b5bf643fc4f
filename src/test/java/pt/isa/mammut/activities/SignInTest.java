package pt.isa.mammut.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.AuthenticationEvent;
import pt.isa.mammut.stubs.api.ApiServer;
import pt.isa.mammut.utils.AccountUtils;
import pt.isa.mammut.utils.Preferences;

/**
 * Signing in on the login screen against the REST API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final List<AuthenticationEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onAuthentication(AuthenticationEvent event) {
        events.add(event);
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneStoresAccountAndToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiStandIn.start();
        SessionsManager.getInstance().getEventBus().register(this);
        try {
            final LoginActivity login = ApiStandIn.signIn("jsmith", "wrong");
            ApiStandIn.await("the refusal", () -> events.size() == 1);
            assertFalse(events.get(0).isSuccess());
            assertEquals(401, events.get(0).getStatusCode());
            TextView error = (TextView) login.findViewById(R.id.loginError);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(error.getText().toString().contains("401"));
            assertNull(AccountUtils.getUserAccount(app, "jsmith"));
            assertFalse(login.isFinishing());

            ((EditText) login.findViewById(R.id.loginPassword)).setText("field-pass");
            login.findViewById(R.id.loginButton).performClick();
            ApiStandIn.await("the sign-in", login::isFinishing);

            assertEquals(200, events.get(1).getStatusCode());
            assertEquals("jsmith", new Preferences(app).getUsername());
            Account account = AccountUtils.getUserAccount(app, "jsmith");
            assertNotNull(account);
            AccountManager accounts = AccountManager.get(app);
            assertEquals("field-pass", accounts.getPassword(account));
            assertEquals(events.get(1).getResult().getToken(), accounts.peekAuthToken(account, AccountUtils.ACCOUNT_TYPE));
            // the local user comes from GET /users/me
            assertEquals("John Smith", User.findByUsername("jsmith").getName());
            assertEquals(SetPhoneNumberActivity.class.getName(),
                    shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        } finally {
            SessionsManager.getInstance().getEventBus().unregister(this);
            server.stop();
        }
    }
}
