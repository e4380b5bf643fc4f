/*
 * Fetches every job from the server in the background and posts them as a GetJobsEvent.
 * doBackgroundJob calls the service and keeps the Response even on HTTP errors, and
 * onJobPostResult turns it into status, code, an error and a Job array.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.network.events.GetJobsEvent;
import pt.isa.mammut.network.models.Job;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetJobsRequest extends BaseNetworkJob {

    private static final String GROUP = "jobs";

    private User user;

    public GetJobsRequest() {
        // Grouped under "jobs", the same group as GetJobRequest and GetJobTypesRequest, so these
        // run serially in the queue.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getJobs();
        } catch (RetrofitError retrofitError) {
            // On an HTTP error status the Response is taken from the error so its code and body
            // can be reported.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        Job[] listOfJobs = null;

        // With a null response the event reports code 500, status false and no jobs or error.
        int code = 500;
        if (response != null) {
            code = response.getStatus();
            status = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                // On success the whole body is parsed as a JSON array of Job; on failure
                // listOfJobs stays null and err comes from getRequestError.
                listOfJobs = new Gson().fromJson(asString(response), Job[].class);
            } else {
                err = getRequestError(response);
            }
        }
        postEvent(new GetJobsEvent(status, code, err, listOfJobs));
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
