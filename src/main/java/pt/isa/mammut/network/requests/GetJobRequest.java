/*
 * Loads one job by its numeric id in a background job and posts the result as a GetJobEvent. The
 * id given to the constructor is sent by doBackgroundJob, and onJobPostResult parses a Job on
 * success or reads the server error otherwise.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetJobEvent;
import pt.isa.mammut.network.models.Job;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetJobRequest extends BaseNetworkJob {

    private static final String GROUP = "jobs";


    private final int mJobId;

    public GetJobRequest(int jobId) {
        // Shares the "jobs" group with GetJobsRequest and GetJobTypesRequest, so the queue runs
        // these jobs one at a time.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
        this.mJobId = jobId;
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getJob(mJobId);
        } catch (RetrofitError retrofitError) {
            // A failed HTTP call is turned into its Response instead of an exception, so a 404 for
            // an unknown id still reaches onJobPostResult as code 404.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        Job job = null;

        // Default for a null response: the event then reads 500, status false, err and job null.
        int code = 500;
        if (response != null) {
            code = response.getStatus();
            status = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                job = new Gson().fromJson(asString(response), Job.class);
            } else {
                err = getRequestError(response);
            }
        }
        postEvent(new GetJobEvent(status, code, err, job));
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
