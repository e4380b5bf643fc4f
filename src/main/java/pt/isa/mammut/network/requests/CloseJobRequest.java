/*
 * Sends a closure for a given job id and reports the outcome as a CloseJobEvent; the job list and
 * next index only pass through to the event.
 */
package pt.isa.mammut.network.requests;

import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import pt.isa.mammut.network.events.CloseJobEvent;
import pt.isa.mammut.network.models.CloseJob;
import pt.isa.mammut.network.models.Error;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CloseJobRequest extends BaseNetworkJob {
    private final CloseJob mJob;
    private final List<pt.isa.mammut.localstorage.models.Job> jobList;
    private final int nextIndex;
    private final int mId;

    public CloseJobRequest(int id, CloseJob job, List<pt.isa.mammut.localstorage.models.Job> jobList, int nextIndex) {
        // Grouped under "jobs", so the queue runs these closures one at a time rather than in
        // parallel.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("jobs"));
        mJob = job;
        this.jobList = jobList;
        this.nextIndex = nextIndex;
        mId = id;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response = null;
        try {
            response = sService.closeJob(mId, mJob);
        } catch (RetrofitError e) {
            // A failure with no HTTP reply leaves this null, which onJobPostResult reports as
            // status 500 with no Error.
            response = e.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        boolean isSuccess = false;
        int statusCode = 500;
        String message = "";
        if (response != null) {
            statusCode = response.getStatus();
            // isResponseSuccess also records whether the status was 401, which postEvent then
            // reads to decide whether to refresh the token and rerun this job instead of posting.
            isSuccess = isResponseSuccess(response);
            message = response.getReason();
            if (!isResponseSuccess(response)) {
                error = getRequestError(response);
            }
        }
        postEvent(new CloseJobEvent(isSuccess, statusCode, message, error, mJob, jobList, nextIndex));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
