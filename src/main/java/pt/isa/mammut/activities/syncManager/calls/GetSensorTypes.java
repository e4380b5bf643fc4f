/*
 * Refreshes the locally stored sensor types from the API with a single request. start queues a
 * GetSensorTypesRequest when a user is logged in. callback adds or updates each returned type by
 * API id and then calls Sync.next. A failed call or a null result logs the parsed errors and stops
 * the sync.
 */
package pt.isa.mammut.activities.syncManager.calls;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.syncManager.ApiToLocalMappers;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.GetSensorTypeEvent;
import pt.isa.mammut.network.models.SensorType;
import pt.isa.mammut.network.requests.GetSensorTypesRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class GetSensorTypes {
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();
            SyncLogs.log(R.string.sensortypes_starting, false);
            MammutApp.getJobManager().addJobInBackground(new GetSensorTypesRequest());
        }
    }

    public static synchronized void callback(GetSensorTypeEvent event) {
        SensorType[] sensorTypes = event.getResult();
        if (event.isSuccess() && sensorTypes != null) {
            for (SensorType sT : sensorTypes) {
                pt.isa.mammut.localstorage.models.SensorType sensorType =
                        pt.isa.mammut.localstorage.models.SensorType.findByApiId(sT.getId());
                // Matching on API id means a known type is updated in place and only unknown ones
                // are created. Types no longer returned stay in local storage.
                if (sensorType == null) {
                    sensorType = ApiToLocalMappers.fromEntity(sT);
                } else {
                    sensorType = ApiToLocalMappers.fromEntityUpdate(sensorType, sT);
                }
                sensorType.save();
            }
            SyncLogs.log(R.string.sensortypes_finish, false);
            // An empty array still counts as success and moves the sync on.
            Sync.next();
        } else {
            SyncLogs.log(R.string.sensortypes_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
