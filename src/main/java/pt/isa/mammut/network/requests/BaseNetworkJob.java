/*
 * Specialises the background job for Retrofit calls returning a raw Response, adding recovery from
 * expired sessions. isResponseSuccess judges a status and also sets a shared flag that postEvent
 * reads. After a 401 the event is held back, and repeatRequest refreshes the token on a new
 * thread, reruns doBackgroundJob and posts the new result to the main thread. With no logged user,
 * a failed refresh or a failing rerun, the original event is posted instead.
 */
package pt.isa.mammut.network.requests;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.activities.LoginActivity;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.BaseEvent;
import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.Session;
import pt.isa.mammut.utils.AccountUtils;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public abstract class BaseNetworkJob extends BaseBackGroundJob<Response> {
    private boolean mCanPostJobResult = true;

    public BaseNetworkJob(Params params) {
        super(params);
    }

    @Override
    public void onPreRunning() {
    }

    @Override
    public boolean canPostResult() {
        return mCanPostJobResult;
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        return null;
    }

    @Override
    public void onJobPostResult(Response result) {

    }

    @Override
    public void onAdded() {
    }

    @Override
    public void postEvent(BaseEvent event) {
        // Relies on isResponseSuccess having run on the latest response first; otherwise the flag
        // keeps its earlier value.
        if (!canPostResult()) {
            repeatRequest(event);
        } else {
            SessionsManager.getInstance().getEventBus().post(event);
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private boolean repeatRequest(final BaseEvent event) {
        boolean requested = false;
        final String loggedUser = SessionsManager.getInstance().getLoggedUser();
        // With no logged user there is no account to refresh, so the held event goes out as is,
        // still reporting the 401.
        if (loggedUser.isEmpty()) {
            SessionsManager.getInstance().getEventBus().post(event);
        } else {
            requested = true;
            AccountUtils.invalidateAuthToken(MammutApp.getInstance().getContext(),
                    "token_rainville",
                    SessionsManager.getInstance().getAuthToken());
            // The refresh and the rerun are blocking network calls, so they move off the main
            // thread, where postEvent runs when called from onJobPostResult.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AccountManager accountManager = AccountManager.get(MammutApp.getInstance().getContext());
                    Account account = AccountUtils.getUserAccount(MammutApp.getInstance().getContext(), loggedUser);

                    Response resp = SessionsManager.getInstance().getAuthenticator().getAuthToken(accountManager, account);
                    // This also resets mCanPostJobResult to true unless the refresh response is
                    // itself a 401.
                    if (isResponseSuccess(resp)) {
                        Gson gson = new Gson();
                        Session session = gson.fromJson(asString(resp), Session.class);
                        AccountUtils.updateToken(MammutApp.getInstance().getContext(),
                                "token_rainville", loggedUser, session.getToken());
                        resp = null;
                        try {
                            resp = doBackgroundJob();
                            // onJobPostResult runs on the main thread, as after the first run. If
                            // the retry gets another 401, it recurses into repeatRequest.
                            sHandler.post(new OnPostRunning<>(resp, BaseNetworkJob.this));
                        } catch (IOException e) {
                            // If the rerun throws, subscribers still receive the original failure
                            // event.
                            SessionsManager.getInstance().getEventBus().post(event);
                            e.printStackTrace();
                        }
                    } else {
                        // A failed refresh ends the session: the stored account is removed, the
                        // login screen is started and the original event is still posted.
                        AccountUtils.removeAccount(MammutApp.getInstance().getContext(), loggedUser);
                        Intent intent = new Intent(MammutApp.getInstance().getContext(), LoginActivity.class);
                        // Closing all the Activities
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Add new Flag to start new Activity
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MammutApp.getInstance().getContext().startActivity(intent);
                        SessionsManager.getInstance().getEventBus().post(event);
                    }
                }
            });
            thread.start();
        }

        return requested;
    }

    /**
     * Example: 204 returns true and leaves the flag true; 401 returns false and sets it false; 500
     * returns false with the flag true; null returns false with the flag true.
     */
    protected boolean isResponseSuccess(Response response) {
        boolean isSuccess = false;
        mCanPostJobResult = true;
        if (response != null) {
            if (response.getStatus() == 401) {
                mCanPostJobResult = false;
            }
            isSuccess = response.getStatus() >= 200 && response.getStatus() < 300;
        }
        return isSuccess;
    }

    /**
     * Any parse failure, including a body that is not a TypedByteArray, yields a generic Error
     * instead of throwing.
     */
    protected Error getRequestError(Response response) {
        Gson gson = new Gson();
        Error error = null;
        try {
            error = gson.fromJson(asString(response), Error.class);
        } catch (Exception e) {
            error = new Error("internalserver error", "");
        }
        return error;
    }

    protected String asString(Response body) {
        // Decodes with the platform default charset; the cast throws if the body is not a
        // TypedByteArray.
        return new String(((TypedByteArray) body.getBody()).getBytes());
    }
}
