/*
 * Refreshes the locally stored device types from the API with a single request. start queues a
 * GetDeviceTypesRequest when a user is logged in. callback adds or updates each returned type by
 * API id and then calls Sync.next. A failed call or a null result logs the parsed errors and stops
 * the sync.
 */
package pt.isa.mammut.activities.syncManager.calls;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.syncManager.ApiToLocalMappers;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.GetDeviceTypesEvent;
import pt.isa.mammut.network.models.DeviceType;
import pt.isa.mammut.network.requests.GetDeviceTypesRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class GetDeviceTypes {
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();
            SyncLogs.log(R.string.devicetypes_starting, false);
            MammutApp.getJobManager().addJobInBackground(new GetDeviceTypesRequest());
        }
    }

    public static synchronized void callback(GetDeviceTypesEvent event) {
        DeviceType[] deviceTypes = event.getResult();
        if (event.isSuccess() && deviceTypes != null) {
            for (DeviceType dT : deviceTypes) {
                pt.isa.mammut.localstorage.models.DeviceType deviceType =
                        pt.isa.mammut.localstorage.models.DeviceType.findByApiId(dT.getId());
                // A type that is not stored yet is built fresh, and a known one is updated from
                // the API copy, so repeated syncs do not duplicate rows. Types missing from the
                // response are left untouched locally.
                if (deviceType == null) {
                    deviceType = ApiToLocalMappers.fromEntity(dT);
                } else {
                    deviceType = ApiToLocalMappers.fromEntityUpdate(deviceType, dT);
                }
                deviceType.save();
            }
            SyncLogs.log(R.string.devicetypes_finish, false);
            // An empty array still counts as success and moves the sync on.
            Sync.next();
        } else {
            SyncLogs.log(R.string.devicetypes_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
