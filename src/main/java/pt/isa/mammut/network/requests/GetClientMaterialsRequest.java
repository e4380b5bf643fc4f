/*
 * Fetches the materials of one client, given its id as a string, and posts a
 * GetClientMaterialsEvent holding either the parsed Material array or an Error. The client list
 * and next index only pass through to the event.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import pt.isa.mammut.localstorage.models.Client;
import pt.isa.mammut.network.events.GetClientMaterialsEvent;
import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.Material;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetClientMaterialsRequest extends BaseNetworkJob {
    private final String clientId;
    private final List<Client> clientList;
    private final int nextIndex;

    public GetClientMaterialsRequest(String clientId, List<Client> clientList, int nextIndex) {
        // Grouped under "materials", so these fetches run one at a time in the queue.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("materials"));
        this.clientId = clientId;
        this.clientList = clientList;
        this.nextIndex = nextIndex;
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
            response = sService.getClientMaterials(clientId);
        } catch (RetrofitError e) {
            response = e.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        // Stays null unless the status is 2xx, so the event carries materials or an error, never
        // both; both are null when there was no response.
        Material[] materials = null;
        Error error = null;
        boolean isSuccess = false;
        int statusCode = 500;
        String message = "";
        if (response != null) {
            statusCode = response.getStatus();
            isSuccess = isResponseSuccess(response);
            message = response.getReason();
            if (isResponseSuccess(response)) {
                Gson gson = new Gson();
                // The body is read as a JSON array of Material; an empty array gives a zero-length
                // array rather than null.
                materials = gson.fromJson(asString(response), Material[].class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetClientMaterialsEvent(isSuccess, statusCode, message, error, materials, clientList, nextIndex));

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
