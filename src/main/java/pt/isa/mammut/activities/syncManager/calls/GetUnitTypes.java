/*
 * Refreshes the locally stored unit types from the API with a single request. start queues a
 * GetUnitTypesRequest when a user is logged in. callback adds or updates each returned type by API
 * id and then calls Sync.next. A failed call or a null result logs the parsed errors and stops the
 * sync.
 */
package pt.isa.mammut.activities.syncManager.calls;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.syncManager.ApiToLocalMappers;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.GetUnitTypesEvent;
import pt.isa.mammut.network.models.UnitType;
import pt.isa.mammut.network.requests.GetUnitTypesRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class GetUnitTypes {
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();
            SyncLogs.log(R.string.unittypes_starting, false);
            MammutApp.getJobManager().addJobInBackground(new GetUnitTypesRequest());
        }
    }

    public static synchronized void callback(GetUnitTypesEvent event) {
        UnitType[] unitTypes = event.getResult();
        if (event.isSuccess() && unitTypes != null) {
            for (UnitType uT : unitTypes) {
                pt.isa.mammut.localstorage.models.UnitType unitType =
                        pt.isa.mammut.localstorage.models.UnitType.findByApiId(uT.getId());
                // An unknown API id creates a new local unit type, and a known one is updated from
                // the API copy. Types the API no longer returns are kept locally.
                if (unitType == null) {
                    unitType = ApiToLocalMappers.fromEntity(uT);
                } else {
                    unitType = ApiToLocalMappers.fromEntityUpdate(unitType, uT);
                }
                unitType.save();
            }
            SyncLogs.log(R.string.unittypes_finish, false);
            // An empty array is treated as success.
            Sync.next();
        } else {
            SyncLogs.log(R.string.unittypes_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
