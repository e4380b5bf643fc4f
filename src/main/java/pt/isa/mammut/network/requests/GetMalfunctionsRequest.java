/*
 * Fetches malfunctions, filtered by the active flag given to the constructor, on a background job
 * and posts them as a GetMalfunctionsEvent. doBackgroundJob sends the flag to the service and
 * keeps the Response even on HTTP errors; onJobPostResult parses a MalFunction array or the server
 * error and always posts an event.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetMalfunctionsEvent;
import pt.isa.mammut.network.models.MalFunction;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMalfunctionsRequest extends BaseNetworkJob {

    /**
     * Sent unchanged as the filter argument of getMalfunctions.
     */
    private final boolean mActive;

    public GetMalfunctionsRequest(boolean isActive) {
        // No group is set, so unlike the other requests here the queue does not serialise this job
        // with others.
        super(new Params(PRIORITY_HIGH).requireNetwork());
        this.mActive = isActive;
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getMalfunctions(mActive);
        } catch (RetrofitError retrofitError) {
            // An HTTP error still yields its Response; a failure with no reply may give null.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(final Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        MalFunction[] malfunctions = null;

        // Reported only when response is null; otherwise the response's own status replaces it
        // before anything can throw.
        int code = 500;
        if (response != null) {
            // Any parse or read failure is swallowed, so an event is always posted; it then tells
            // of a failure, with the code already read and malfunctions null.
            try {
                code = response.getStatus();
                status = isResponseSuccess(response);
                if (isResponseSuccess(response)) {
                    // Gson maps the body onto a MalFunction array; a malformed body ends in the
                    // catch below.
                    malfunctions = new Gson().fromJson(asString(response), MalFunction[].class);
                } else {
                    err = getRequestError(response);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // err may already hold the parsed error when the failure came later, so the event
                // can carry both a false status and an error.
                status = false;
            }
        }
        postEvent(new GetMalfunctionsEvent(status, code, err, malfunctions));
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Any throwable is rethrown as a RuntimeException rather than a boolean being returned.
        throw new RuntimeException(throwable);
    }

}
