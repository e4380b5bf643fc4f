/*
 * Obtains a session for the account held by an AuthenticatorManager and posts the outcome as an
 * AuthenticationEvent. Unlike the other requests, doBackgroundJob does not call the shared service
 * itself: it delegates to the manager's getAuthToken with the platform AccountManager.
 * onJobPostResult parses a Session on success or the server error otherwise, and canPostResult
 * always allows the event to be posted.
 */
package pt.isa.mammut.network.requests;

import android.accounts.AccountManager;
import android.util.Log;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.managers.authentication.AuthenticatorManager;
import pt.isa.mammut.network.events.AuthenticationEvent;
import pt.isa.mammut.network.models.Session;

import retrofit.client.Response;

public class SessionsRequest extends BaseNetworkJob {

    // Customized TAG for logging
    private static String Tag = "SessionsRequest";

    /**
     * Set once in the constructor and used on the job's background run to get both the account and
     * the token response.
     */
    AuthenticatorManager mAuth;

    private static final String GROUP = "auth";

    public SessionsRequest(AuthenticatorManager auth) {
        // Grouped under "auth", so the queue never runs two of these jobs at once.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
        this.mAuth = auth;
    }

    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        // The AccountManager is built from the application context held by MammutApp, not from any
        // activity.
        AccountManager accountManager = AccountManager.get(MammutApp.getInstance().getContext());
        // No RetrofitError is caught here, so any exception from getAuthToken leaves this method
        // instead of being turned into a Response.
        return mAuth.getAuthToken(accountManager, mAuth.getAccount());
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        Session session = null;

        // Left as 500 only when getAuthToken returned null.
        int code = 500;
        if (response != null) {
            // Parse or read failures are caught so an AuthenticationEvent is still posted, as a
            // failure with code forced to 500.
            try {
                code = response.getStatus();
                status = isResponseSuccess(response);
                if (status) {
                    // On success the whole body is parsed by Gson into a Session, which the event
                    // carries.
                    session = new Gson().fromJson(asString(response), Session.class);
                } else {
                    err = getRequestError(response);
                }
            } catch (Exception e) {
                Log.d(Tag, e.getStackTrace().toString());
                status = false;
                code = 500;
            }

        }

        postEvent(new AuthenticationEvent(status, code, err, session));
    }

    /**
     * A 401 here means wrong credentials, not a stale token: the event is posted as it is, with no
     * token refresh and replay.
     */
    @Override
    public boolean canPostResult() {
        return true;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Rethrows the throwable wrapped in a RuntimeException instead of answering whether to
        // rerun.
        throw new RuntimeException(throwable);
    }
}
