/*
 * Fetches materials filtered by an optional active flag and a list of type ids, then posts them as
 * a GetMaterialsEvent. The constructor stores both filters, doBackgroundJob formats the type ids
 * and calls the service, and onJobPostResult parses a Material array or the server error.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.Arrays;

import pt.isa.mammut.network.events.GetMaterialsEvent;
import pt.isa.mammut.network.models.Material;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMaterialsRequest extends BaseNetworkJob {

    private static final String GROUP = "materials";

    /**
     * Boxed so a caller can pass null; it is sent to the service as given.
     */
    private final Boolean mIsActive;
    /**
     * The array is kept by reference, so changes the caller makes before the job runs are what
     * gets sent.
     */
    private final int[] mTypes;


    public GetMaterialsRequest(Boolean isActive, int[] types) {
        // Shares the "materials" group with GetMaterialTypeRequest, so these jobs run one after
        // another.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy(GROUP));
        this.mIsActive = isActive;
        this.mTypes = types;
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response = null;
        try {
            String typesString = null;
            // Arrays.toString formats the ids, e.g. {3, 7} becomes "[3, 7]"; a null or empty array
            // sends null instead of "[]".
            if (mTypes != null && mTypes.length != 0) typesString = Arrays.toString(mTypes);
            response = sService.getMaterials(mIsActive, typesString);
        } catch (RetrofitError retrofitError) {
            // An HTTP error keeps its Response here, which may be null when no reply was received.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        Material[] materials = null;

        // Posted as is only when response is null, with status false and materials and err null.
        int code = 500;
        if (response != null) {
            code = response.getStatus();
            status = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                // On success the body is parsed by Gson into an array of Material.
                materials = new Gson().fromJson(asString(response), Material[].class);
            } else {
                err = getRequestError(response);
            }
        }
        postEvent(new GetMaterialsEvent(status, code, err, materials));

    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Rethrows the throwable wrapped in a RuntimeException instead of returning a retry
        // decision.
        throw new RuntimeException(throwable);
    }

}
