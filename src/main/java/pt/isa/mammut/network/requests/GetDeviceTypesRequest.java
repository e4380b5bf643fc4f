/*
 * Fetches every device type from the server on a background job and reports the outcome as a
 * GetDeviceTypesEvent. doBackgroundJob makes the call and hands its Response to onJobPostResult,
 * which reduces it to a success flag, a status code, an error and a parsed array.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetDeviceTypesEvent;
import pt.isa.mammut.network.models.DeviceType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetDeviceTypesRequest extends BaseNetworkJob {

    private static final String GROUP = "deviceTypes";


    public GetDeviceTypesRequest() {
        // High priority, runs only with a network connection, and grouped under "deviceTypes" so
        // the job queue runs jobs of that group one at a time.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getDeviceType();
        } catch (RetrofitError retrofitError) {
            // An HTTP error status still carries a Response, which goes on to onJobPostResult;
            // when no HTTP reply arrived this may be null.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        DeviceType[] deviceTypes = null;

        // Kept only when response is null, so a call with no reply is posted as 500 with status
        // false and both err and deviceTypes null.
        int code = 500;
        if (response != null) {
            code = response.getStatus();
            status = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                deviceTypes = new Gson().fromJson(asString(response), DeviceType[].class);
            } else {
                err = getRequestError(response);
            }
        }
        postEvent(new GetDeviceTypesEvent(status, code, err, deviceTypes));
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps the throwable in an unchecked exception and throws it rather than returning a
        // retry decision.
        throw new RuntimeException(throwable);
    }

}
