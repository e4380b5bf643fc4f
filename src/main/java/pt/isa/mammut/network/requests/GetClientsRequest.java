/*
 * Fetches the full client list and posts a GetClientsEvent holding either the parsed Client array
 * or an Error. It takes no arguments and, unlike the other requests here, passes no reason message
 * and no pass-through list or index.
 */
package pt.isa.mammut.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.network.events.GetClientsEvent;
import pt.isa.mammut.network.models.Client;
import pt.isa.mammut.network.models.Error;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetClientsRequest extends BaseNetworkJob {

    public GetClientsRequest() {
        // Grouped under "clients", so repeated list fetches wait for one another.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("clients"));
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
            response = sService.getClients();
        } catch (RetrofitError e) {
            response = e.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Client[] ListOfclients = null;
        Error error = null;
        boolean isSuccess = false;
        int statusCode = 500;
        // A null response, from a failure with no HTTP reply, gives status 500 with neither
        // clients nor an error.
        if (response != null) {
            statusCode = response.getStatus();
            isSuccess = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                Gson gson = new Gson();
                ListOfclients = gson.fromJson(asString(response), Client[].class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetClientsEvent(isSuccess, statusCode, error, ListOfclients));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
