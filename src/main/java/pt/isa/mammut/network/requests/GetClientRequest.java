/*
 * Fetches one client by numeric id and posts a GetClientEvent holding either the parsed network
 * Client or an Error. The network Client is named in full because the imported Client is the local
 * storage one used by the list, which only passes through to the event.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import pt.isa.mammut.localstorage.models.Client;
import pt.isa.mammut.network.events.GetClientEvent;
import pt.isa.mammut.network.models.Error;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetClientRequest extends BaseNetworkJob {

    private final int clientId;
    private final List<Client> clientList;
    private final int nextIndex;
    
    public GetClientRequest(int clientId, List<Client> clientList, int nextIndex) {
        // Grouped under "client", apart from the "clients" group used for the full list, so single
        // fetches and list fetches do not queue behind each other.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("client"));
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
            response = sService.getClient(clientId);
        } catch (RetrofitError e) {
            response = e.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        pt.isa.mammut.network.models.Client client = null;
        Error error = null;
        boolean isSuccess = false;
        int statusCode = 500;
        String message = "";
        if (response != null) {
            statusCode = response.getStatus();
            isSuccess = isResponseSuccess(response);
            message = response.getReason();
            // Calls the check again instead of reusing isSuccess; it gives the same answer and
            // sets the 401 flag the same way.
            if (isResponseSuccess(response)) {
                Gson gson = new Gson();
                client = gson.fromJson(asString(response), pt.isa.mammut.network.models.Client.class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetClientEvent(isSuccess, statusCode, message, error, client, clientList, nextIndex));

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
