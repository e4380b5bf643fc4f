/*
 * Fetches the signed-in user's own profile on a background job and posts it as a GetUserEvent.
 * doBackgroundJob calls getUserMe and keeps the Response even on HTTP errors, and onJobPostResult
 * parses a network-model User on success or the server error otherwise.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetUserEvent;
import pt.isa.mammut.network.models.User;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUserMeRequest extends BaseNetworkJob {

    private static final String GROUP = "users";

    public GetUserMeRequest() {
        // Grouped under "users", so the queue runs jobs of that group one at a time, and only with
        // a network connection.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getUserMe();
        } catch (RetrofitError retrofitError) {
            // The error's Response carries the HTTP status and body; it may be null when nothing
            // came back.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        User user = null;

        // Stays 500 only when response is null, giving an event with status false and no user or
        // error.
        int code = 500;
        if (response != null) {
            status = isResponseSuccess(response);
            code = response.getStatus();
            // Reuses the status computed above rather than asking isResponseSuccess again.
            if (status) {
                user = new Gson().fromJson(asString(response), User.class);
            } else {
                err = getRequestError(response);
            }
        }
        postEvent(new GetUserEvent(status, code, err, user));
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps the throwable in a RuntimeException and throws it instead of returning a retry
        // decision.
        throw new RuntimeException(throwable);
    }
}
