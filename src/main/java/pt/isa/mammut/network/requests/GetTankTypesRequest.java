/*
 * Fetches the list of tank types on a background job and posts it as a GetTankTypesEvent.
 * doBackgroundJob calls getTankType and keeps the Response even on HTTP errors, and
 * onJobPostResult parses a TankType array on success or the server error otherwise.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetTankTypesEvent;
import pt.isa.mammut.network.models.TankType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetTankTypesRequest extends BaseNetworkJob {

    private static final String GROUP = "tankTypes";


    public GetTankTypesRequest() {
        // Grouped under "tankTypes", so the queue runs jobs of that group one at a time, and only
        // with a network connection.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getTankType();
        } catch (RetrofitError retrofitError) {
            // A failed HTTP call still hands back its Response so the error status and body reach
            // onJobPostResult; it may be null.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        TankType[] tankTypes = null;

        // Used only when response is null, giving an event with code 500, status false and no data
        // or error.
        int code = 500;
        if (response != null) {
            code = response.getStatus();
            status = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                // Gson parses the body as a JSON array of TankType.
                tankTypes = new Gson().fromJson(asString(response), TankType[].class);
            } else {
                err = getRequestError(response);
            }
        }
        postEvent(new GetTankTypesEvent(status, code, err, tankTypes));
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
