/*
 * Requests the list of job types on a background job and posts it as a GetJobTypesEvent.
 * doBackgroundJob returns the raw Response, catching a RetrofitError to keep its Response, and
 * onJobPostResult parses a JobType array on success or the server error otherwise.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetJobTypesEvent;
import pt.isa.mammut.network.models.JobType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetJobTypesRequest extends BaseNetworkJob {

    private static final String GROUP = "jobs";

    public GetJobTypesRequest() {
        // In the "jobs" group, so it never runs alongside GetJobRequest or GetJobsRequest in the
        // queue.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getJobTypes();
        } catch (RetrofitError retrofitError) {
            // May yield null when the failure had no HTTP response; onJobPostResult handles that
            // case.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        JobType[] jobTypes = null;

        // Overwritten by the real status whenever a response exists; only a null response is
        // posted as 500.
        int code = 500;
        if (response != null) {
            code = response.getStatus();
            status = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                // The body is read once through asString and mapped by Gson onto a JobType array.
                jobTypes = new Gson().fromJson(asString(response), JobType[].class);
            } else {
                err = getRequestError(response);
            }
        }
        postEvent(new GetJobTypesEvent(status, code, err, jobTypes));
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Any throwable is rethrown unchecked instead of a boolean being returned.
        throw new RuntimeException(throwable);
    }
}
