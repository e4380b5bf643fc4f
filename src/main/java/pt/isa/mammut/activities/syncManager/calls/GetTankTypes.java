/*
 * Refreshes the locally stored tank types from the API with a single request. start queues a
 * GetTankTypesRequest when a user is logged in. callback adds or updates each returned type by API
 * id and then calls Sync.next. A failed call or a null result logs the parsed errors and stops the
 * sync.
 */
package pt.isa.mammut.activities.syncManager.calls;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.syncManager.ApiToLocalMappers;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.GetTankTypesEvent;
import pt.isa.mammut.network.models.TankType;
import pt.isa.mammut.network.requests.GetTankTypesRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class GetTankTypes {
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();
            SyncLogs.log(R.string.tanktypes_starting, false);
            MammutApp.getJobManager().addJobInBackground(new GetTankTypesRequest());
        }
    }

    public static synchronized void callback(GetTankTypesEvent event) {
        TankType[] tankTypes = event.getResult();
        if (event.isSuccess() && tankTypes != null) {
            for (TankType tT : tankTypes) {
                pt.isa.mammut.localstorage.models.TankType tankType =
                        pt.isa.mammut.localstorage.models.TankType.findByApiId(tT.getId());
                // A new API id gives a new local row, and a known one is updated from the API
                // copy. Rows missing from the response are left as they are.
                if (tankType == null) {
                    tankType = ApiToLocalMappers.fromEntity(tT);
                } else {
                    tankType = ApiToLocalMappers.fromEntityUpdate(tankType, tT);
                }
                tankType.save();
            }
            SyncLogs.log(R.string.tanktypes_finish, false);
            // An empty array is treated as success.
            Sync.next();
        } else {
            SyncLogs.log(R.string.tanktypes_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
