/*
 * Fetches the list of material types in a background job and posts it as a GetMaterialsTypeEvent.
 * doBackgroundJob returns the service Response, recovering it from a RetrofitError on HTTP
 * failure, and onJobPostResult parses a MaterialType array on success or reads the server error
 * otherwise.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetMaterialsTypeEvent;
import pt.isa.mammut.network.models.MaterialType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMaterialTypeRequest extends BaseNetworkJob {

    private static final String GROUP = "materials";


    public GetMaterialTypeRequest() {
        // Grouped under "materials" together with GetMaterialsRequest, so the queue runs these one
        // at a time.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getMaterialsTypes();
        } catch (RetrofitError retrofitError) {
            // Keeps the error's Response so its status and body reach onJobPostResult; this may be
            // null when no reply came back.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        MaterialType[] materialTypes = null;

        // Only a null response leaves this 500; the success check and the status read below both
        // need a response.
        int code = 500;
        if (response != null) {
            status = isResponseSuccess(response);
            code = response.getStatus();
            if (isResponseSuccess(response)) {
                // The body is read as a string and parsed by Gson into an array of MaterialType.
                materialTypes = new Gson().fromJson(asString(response), MaterialType[].class);
            } else {
                // On failure materialTypes stays null and the event carries the error parsed from
                // the body instead.
                err = getRequestError(response);
            }
        }
        postEvent(new GetMaterialsTypeEvent(status, code, err, materialTypes));
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps the throwable and throws it unchecked instead of deciding on a rerun.
        throw new RuntimeException(throwable);
    }

}
