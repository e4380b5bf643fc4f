/*
 * Drives the sign-in screen against the server of the ApiStandIn rule. A good password saves the
 * user, session, account password and token, a wrong one leaves storage untouched, and sign-ins
 * opened through MammutAccountAuthenticator.addAccount report back through the authenticator
 * response. Two tests reach past the screen: after another account fails to sign in, an expired
 * token of the signed-in user is renewed by a background request, and asking for a token with the
 * server stopped throws NetworkErrorException. Results that arrive later are waited for with
 * ApiStandIn.await or nextStarted, not read at once.
 */
package pt.isa.mammut.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.MammutAccountAuthenticator;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.requests.GetMalfunctionsRequest;
import pt.isa.mammut.utils.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.isa.mammut.ApiStandIn.await;
import static pt.isa.mammut.ApiStandIn.nextStarted;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public ApiStandIn api = new ApiStandIn();

    /**
     * Fills both fields and taps the button; the outcome arrives later, so callers must wait for
     * it.
     */
    private static void signIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.loginUsername)).setText(username);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void signInSavesTheSessionAndUserThenASavedSessionGoesStraightOn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test expects the server to accept this password for jsmith and reject wrong-pass.
        signIn(login, "jsmith", "field-pass");

        // No phone number yet: the phone number screen comes next.
        Intent next = nextStarted(login);
        // nextStarted waits for the next started activity and returns its intent.
        assertEquals(SetPhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        // The form holds only username and password, so the name and email checked here come from
        // the sign-in reply.
        User user = User.findByUsername("jsmith");
        assertEquals("John Smith", user.getName());
        assertEquals("jsmith@example.com", user.getEmail());
        // The logged-in user field points at the stored record, compared by id rather than by
        // reference.
        assertEquals(user.getId(), SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId());
        assertTrue(SessionsManager.getInstance().isSavedSessionExists(login));
        // The password is kept in the Android AccountManager, under an account named after the
        // username.
        Account account = AccountUtils.getUserAccount(login, "jsmith");
        assertEquals("field-pass", AccountManager.get(login).getPassword(account));
        assertNotNull(SessionsManager.getInstance().getAuthToken());

        // Started again (e.g. from the sync notification), a saved session goes straight on.
        user.setPhoneNumber("+351912345678");
        // With a phone number saved, the restart goes to the homepage instead of the phone number
        // screen.
        user.save();
        // Clearing the static user makes the second screen restore it from the saved session,
        // which the last assert checks.
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = null;
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomepageActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The screen finishes itself once it has handed over to the homepage.
        assertTrue(again.isFinishing());
        assertEquals(user.getId(), SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndSavesNothing() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "jsmith", "wrong-pass");

        final TextView error = (TextView) login.findViewById(R.id.loginError);
        // await polls until the error view is visible; the message holds the HTTP status and the
        // server's error code.
        await("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Sign-in failed (401): INVALID_CREDENTIALS", error.getText().toString());
        // The button is enabled again after the failure, so a retry is possible.
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SessionsManager.getInstance().isSavedSessionExists(login));
        // No User row is written for a failed sign-in.
        assertNull(User.findByUsername("jsmith"));
    }

    /** The login screen as the account authenticator's addAccount opens it, reporting to the array. */
    private static LoginActivity addAccount(final Bundle[] reported) throws Exception {
        // The stub stores whatever bundle the screen reports in reported[0]; the continue and
        // error callbacks do nothing.
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(
                new IAccountAuthenticatorResponse.Stub() {
                    public void onResult(Bundle value) {
                        reported[0] = value;
                    }

                    public void onRequestContinued() {
                    }

                    public void onError(int errorCode, String errorMessage) {
                    }
                });
        // The same string is passed as account type and token type, and the screen is built from
        // the intent addAccount returns under KEY_INTENT.
        Bundle reply = new MammutAccountAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(response, "token_rainville", "token_rainville", null, null);
        return Robolectric.buildActivity(LoginActivity.class,
                (Intent) reply.getParcelable(AccountManager.KEY_INTENT)).setup().get();
    }

    @Test
    public void addAccountReportsTheNewAccountThroughItsResponse() throws Exception {
        final Bundle[] reported = new Bundle[1];
        final LoginActivity login = addAccount(reported);
        signIn(login, "jsmith", "field-pass");

        // The screen finishes once the sign-in is done and its result is reported.
        await("the sign-in", login::isFinishing);
        assertEquals("jsmith", reported[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        // The reported account type is the one passed to addAccount.
        assertEquals("token_rainville", reported[0].getString(AccountManager.KEY_ACCOUNT_TYPE));
    }

    @Test
    public void aFailedSignInOfAnotherAccountLeavesTheSignedInUsersSession() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "jsmith", "field-pass");
        // Here nextStarted only waits for jsmith's sign-in to finish before the second account
        // starts.
        nextStarted(login);

        final LoginActivity other = addAccount(new Bundle[1]);
        signIn(other, "mdoe", "wrong-pass");
        final TextView error = (TextView) other.findViewById(R.id.loginError);
        await("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Sign-in failed (401): INVALID_CREDENTIALS", error.getText().toString());

        // his token runs out: the next request signs him in again with his own password
        final String expired = AccountUtils.getAccountToken(app, AccountUtils.ACCOUNT_TYPE, "jsmith");
        // After this the server rejects the token saved above, so the next request must sign in
        // again.
        api.server.expireTokens();
        // A GetMalfunctionsRequest queued on the job manager is the authenticated request that
        // meets the expired token.
        MammutApp.getJobManager().addJobInBackground(new GetMalfunctionsRequest(true));
        await("the new token", () -> {
            String token = AccountUtils.getAccountToken(app, AccountUtils.ACCOUNT_TYPE, "jsmith");
            // The wait also ends if the account has vanished, so a broken flow fails at the assert
            // below instead of timing out.
            return AccountUtils.getUserAccount(app, "jsmith") == null || (token != null && !token.equals(expired));
        });
        // The account is still there, so mdoe's failed sign-in did not remove jsmith's session.
        assertNotNull(AccountUtils.getUserAccount(app, "jsmith"));
    }

    @Test
    public void aTokenAskedForWithTheServerDownGetsANetworkError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // an account on the device with its password and no token yet (a name no other test signs
        // in with, so no request left running by an earlier test can give it a token)
        AccountUtils.setPasswordByUserName(app, "aroe", "field-pass");
        // This account has a password on the device and no cached token, so getAuthToken must
        // reach the server.
        final Account account = AccountUtils.getUserAccount(app, "aroe");
        // With the server stopped, the token request can only fail on the network.
        api.server.stop();

        // getAuthToken is called directly with a null response, and the network failure must come
        // out as a thrown NetworkErrorException.
        final MammutAccountAuthenticator authenticator = new MammutAccountAuthenticator(app);
        assertThrows(NetworkErrorException.class,
                () -> authenticator.getAuthToken(null, account, AccountUtils.ACCOUNT_TYPE, null));
    }
}
