/*
 * Refreshes the local malfunction list from the API with a single request. start queues a
 * GetMalfunctionsRequest when a user is logged in. callback adds or updates each returned
 * malfunction by API id and then calls Sync.next. A failed call or a null result logs the parsed
 * errors and stops the sync.
 */
package pt.isa.mammut.activities.syncManager.calls;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.syncManager.ApiToLocalMappers;
import pt.isa.mammut.localstorage.models.Malfunction;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.GetMalfunctionsEvent;
import pt.isa.mammut.network.models.MalFunction;
import pt.isa.mammut.network.requests.GetMalfunctionsRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class GetMalfunctions {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();
            SyncLogs.log(R.string.malfunctions_starting, false);
            MammutApp.getJobManager().addJobInBackground(new GetMalfunctionsRequest(true));
        }
    }

    public static synchronized void callback(GetMalfunctionsEvent event) {
        MalFunction[] mal = event.getResult();

        if (event.isSuccess() && mal != null) {
            for (MalFunction m : mal) {
                Malfunction malFuntion = Malfunction.findByApiId(m.getId());
                // An unknown API id creates a new local malfunction, and a known one is updated
                // from the API copy. Entries absent from the response are kept.
                if (malFuntion == null) {
                    malFuntion = ApiToLocalMappers.fromEntity(m);
                } else {
                    malFuntion = ApiToLocalMappers.fromEntityUpdate(malFuntion, m);
                }
                malFuntion.save();
            }
            SyncLogs.log(R.string.malfunctions_finish, false);
            // An empty array is treated as success.
            Sync.next();
        } else {
            SyncLogs.log(R.string.malfunctions_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
