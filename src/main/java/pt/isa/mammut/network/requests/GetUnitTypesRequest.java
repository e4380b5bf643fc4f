/*
 * Fetches every unit type from the server in the background and posts them as a GetUnitTypesEvent.
 * doBackgroundJob makes the call and recovers the Response from a RetrofitError, and
 * onJobPostResult turns it into a status, a code, an error and a UnitType array.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetUnitTypesEvent;
import pt.isa.mammut.network.models.UnitType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUnitTypesRequest extends BaseNetworkJob {

    private static final String GROUP = "unittypes";


    public GetUnitTypesRequest() {
        // High priority, needs a network connection, and grouped under "unittypes" so such jobs
        // run serially.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
    }


    @Override
    public void onPreRunning() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response = null;
        try {
            response = sService.getUnitTypes();
        } catch (RetrofitError retrofitError) {
            // HTTP errors keep their Response for onJobPostResult; a failure with no reply may
            // leave it null.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        UnitType[] unitTypes = null;

        // Kept only for a null response; otherwise the real status code is posted, e.g. 404 stays
        // 404.
        int code = 500;
        if (response != null) {
            code = response.getStatus();
            status = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                // The body is read as a string and parsed by Gson into an array of UnitType; on
                // failure err is read from the body instead.
                unitTypes = new Gson().fromJson(asString(response), UnitType[].class);
            } else {
                err = getRequestError(response);
            }
        }
        postEvent(new GetUnitTypesEvent(status, code, err, unitTypes));
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Any throwable is wrapped and rethrown unchecked instead of a boolean being returned.
        throw new RuntimeException(throwable);
    }
}
