/*
 * Fetches every sensor type from the server in the background and posts them as a
 * GetSensorTypeEvent. doBackgroundJob calls the service and recovers the Response from a
 * RetrofitError, and onJobPostResult turns it into a status, a code, an error and a SensorType
 * array.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetSensorTypeEvent;
import pt.isa.mammut.network.models.SensorType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetSensorTypesRequest extends BaseNetworkJob {

    private static final String GROUP = "sensorTypes";

    public GetSensorTypesRequest() {
        // High priority, runs only with a network connection, and grouped under "sensorTypes" so
        // such jobs run serially.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response = null;
        try {
            response = sService.getSensorTypes();
        } catch (RetrofitError retrofitError) {
            // An HTTP failure is turned into its Response; with no reply this may be null, and
            // onJobPostResult then reports 500.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        SensorType[] sensorTypes = null;

        // Replaced by the real status code whenever a response exists.
        int code = 500;
        if (response != null) {
            code = response.getStatus();
            status = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                // The body is read once as a string and mapped onto a SensorType array; on failure
                // the array stays null and err is filled instead.
                sensorTypes = new Gson().fromJson(asString(response), SensorType[].class);
            } else {
                err = getRequestError(response);
            }
        }
        postEvent(new GetSensorTypeEvent(status, code, err, sensorTypes));

    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps any throwable in an unchecked exception and throws it rather than returning true
        // or false.
        throw new RuntimeException(throwable);
    }

}
