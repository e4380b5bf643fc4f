/*
 * Runs the job step of the sync chain: start queues a background GetJobsRequest for the logged
 * user, and callback takes the resulting GetJobsEvent and writes each returned job into local
 * storage with its unit, devices, client and local, unless the jobs screen is active. A local job
 * the user has not touched (open, not synced, not started) is rebuilt from the API copy. Any other
 * local job only takes the new schedule date. cleanJobs then removes untouched local jobs the API
 * no longer returns, and Sync.next moves the chain on. All three methods read
 * SessionsManager.LOCAL_STORAGE_LOGGED_USER and share Sync's static counters and preferences.
 */
package pt.isa.mammut.activities.syncManager.calls;

import java.util.List;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.syncManager.ApiToLocalMappers;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Client;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Local;
import pt.isa.mammut.localstorage.models.SensorType;
import pt.isa.mammut.localstorage.models.TankType;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.GetJobsEvent;
import pt.isa.mammut.network.models.Device;
import pt.isa.mammut.network.models.Job;
import pt.isa.mammut.network.requests.GetJobsRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

/*
 *   Class responsible to fetch jobs assigned to logged
 *   user with WEB Api and save them with Local Storage API
 */
public abstract class GetUserJobs {

    // START JOB RETRIEVE
    public static synchronized void start() {
        // Nothing is queued without a logged user; otherwise the result comes back as a
        // GetJobsEvent, which SubscribedEvents passes to callback on its own thread.
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();
            SyncLogs.log(R.string.jobs_starting, false);
            // get jobs
            MammutApp.getJobManager().addJobInBackground(new GetJobsRequest());
        }
    }


    public static synchronized void callback(final GetJobsEvent event) {

        // Counts the returned jobs left untouched because the jobs screen was open; it is reported
        // once, after the loop.
        int skipped = 0;
        final Job[] jobsList = event.getResult();

        // All three must hold for the import. Any failure, including a missing result or a
        // logged-out user, takes the error branch, yet the summary logs, cleanJobs and Sync.next
        // below still run.
        if (event.isSuccess() && jobsList != null && SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            SyncLogs.log(R.string.jobs_count, jobsList.length, false);
            // Loop jobs list
            for (final Job jobFromApi : jobsList) {

                // The lookup is scoped to the logged user, so rows another user holds for the same
                // API job are never matched or replaced here.
                final pt.isa.mammut.localstorage.models.Job jobFromLocalStorage = pt.isa.mammut.localstorage.models.Job
                        .findByApiIdAndUserId(jobFromApi.getId(),
                                SessionsManager.LOCAL_STORAGE_LOGGED_USER);

                /*
                 * saves the received job if it doesn't exist in the local storage
                 * or the local copy is still open, not synced and not started
                 */
                if (JobsActivity.isActive) {
                    // JobsActivity.isActive is checked per job, so while that screen is open every
                    // returned job is counted as skipped and no job rows are written, though
                    // cleanJobs still runs afterwards.
                    skipped++;
                    continue;
                }
                // Example: local rows exist for API jobs 4 (open, not synced, not started) and 9
                // (started), and the API returns 4, 9 and 12. Job 12 is created, job 4 is deleted
                // and rebuilt from the API copy, and job 9 goes to the else branch and only gets
                // the new schedule date.
                if (jobFromLocalStorage == null
                        || (!jobFromLocalStorage.isStarted()
                                && jobFromLocalStorage.getState() == JobState.OPEN && jobFromLocalStorage.getSyncState() == SyncState.NOT_SYNCED)) {

                    // count a new job (an untouched local copy is replaced below)
                    if (jobFromLocalStorage == null) {
                        // NEWJOBS is reset to zero in Sync.start and feeds the new-jobs
                        // notification in finishSync; a rebuilt untouched copy does not add to it.
                        Sync.NEWJOBS++;
                    }

                    // CHECK JOB UNIT
                    // -------------------------------------------------------------------
                    // -------------------------------------------------------------------
                    Unit unit = null;
                    // Without a unit from the API, the job is saved with a null unit and no
                    // devices are processed.
                    if (jobFromApi.getUnit() != null) {
                        // check unit already exists
                        if (jobFromApi.getUnit() != null && jobFromApi.getLocal() != null) {
                            // A unit is looked up by the job's local; without one, the replaced
                            // local copy's unit is reused.
                            unit = Unit.findUnitByLocalAndJobId(
                                    jobFromApi.getLocal().getId(),
                                    jobFromApi.getId());
                        } else if (jobFromLocalStorage != null) {
                            unit = jobFromLocalStorage.getUnit();
                        }
                        // assign new unit
                        if (unit == null) {
                            // A unit not yet stored is mapped fresh, while an existing row goes
                            // through the update mapper instead of gaining a duplicate.
                            unit = ApiToLocalMappers.fromEntity(jobFromApi.getUnit());
                        }
                        // update unit
                        else {
                            unit = ApiToLocalMappers.fromEntityUpdate(jobFromApi.getUnit(), unit);
                        }
                        // Saved before the device loop, which looks devices up by unit.getId() and
                        // links each one to this unit.
                        unit.save();

                        // CHECK UNIT DEVICES
                        // -----------------------------------------------------------------------
                        // -----------------------------------------------------------------------
                        if (jobFromApi.getUnit().getDevices() != null) {

                            for (Device deviceFromApi : jobFromApi.getUnit().getDevices()) {

                                // Devices are matched by API id within this unit only, so the same
                                // API device under another unit gets its own row.
                                pt.isa.mammut.localstorage.models.Device device = pt.isa.mammut.localstorage.models.Device.findByApiId(deviceFromApi.getId(),
                                        unit.getId());

                                SensorType sensorType = SensorType.findByApiId(deviceFromApi
                                        .getSensorTypeId());
                                // A sensor type id of 0 is accepted without a warning. Either way
                                // an unknown type reaches the mapper as null and the device is
                                // still saved. The types themselves come from the earlier sync
                                // states 5 to 7.
                                if (sensorType == null && deviceFromApi.getSensorTypeId() != 0) {
                                    SyncLogs.log(R.string.warning_sensor_type, deviceFromApi.getSensorTypeId(), false);
                                }
                                
                                TankType tankType = null;
                                // The tank type id is optional; when it is absent, tankType stays
                                // null and no lookup or warning happens.
                                if (deviceFromApi.getTankTypeId() != null) {
                                    tankType = TankType.findByApiId(deviceFromApi.getTankTypeId());
                                    if (tankType == null && deviceFromApi.getTankTypeId() != 0) {
                                        SyncLogs.log(R.string.warning_tank_type, deviceFromApi.getTankTypeId(), false);
                                    }
                                }

                                DeviceType deviceType = DeviceType.findByApiId(deviceFromApi.getDeviceTypeId());
                                // Unlike sensor and tank types, a missing device type is logged
                                // for any id, including 0.
                                if (deviceType == null) {
                                    SyncLogs.log(R.string.warning_device_type, deviceFromApi.getDeviceTypeId(), false);
                                }
                                
                                // assign new device to unit
                                if (device == null) {
                                    device = ApiToLocalMappers.fromEntity(deviceFromApi, unit, sensorType, tankType, deviceType);
                                }
                                // update device of unit
                                else {
                                    device = ApiToLocalMappers.fromEntityUpdate(device, deviceFromApi, unit, sensorType, tankType, deviceType);
                                }
                                device.save();
                            }
                        }
                    }

                    // CHECK JOB LOCAL AND LOCAL CLIENT
                    // ---------------------------------------------------------------------------------------------------
                    // ---------------------------------------------------------------------------------------------------
                    Local local = null;
                    Client client = null;
                    if (jobFromApi.getLocal() != null) {

                        if (jobFromApi.getLocal().getClient() != null) {
                            // Clients are matched by API id alone, so one client row is shared and
                            // refreshed by every job of that client. The local below is keyed by
                            // local id and job id and stays per job.
                            client = Client.findByApiId(jobFromApi.getLocal().getClient().getId());

                            // insert new client
                            if (client == null) {
                                client = ApiToLocalMappers.fromEntity(jobFromApi.getLocal().getClient());
                            }
                            // update client
                            else {
                                client = ApiToLocalMappers.fromEntityUpdate(client, jobFromApi.getLocal().getClient());
                            }
                            client.save();
                            SyncLogs.log(R.string.client_finish, client.getName(), false);
                        }

                        local = Local.findByApiId(jobFromApi.getLocal().getId(), jobFromApi.getId());

                        // if local doesnt exist insert new
                        if (local == null) {
                            // The client is saved first, so the local mapper links to a stored
                            // client, or to null when the API local has none.
                            local = ApiToLocalMappers.fromEntity(jobFromApi.getLocal(), client);
                        }
                        // if local exists update
                        else {
                            local = ApiToLocalMappers.fromEntityUpdate(jobFromApi.getLocal(), local, client);
                        }
                        local.save();
                    }

                    // The untouched local job is deleted only now, after the unit and local
                    // lookups above found their rows through it, so the user never holds two rows
                    // for the same API id.
                    if (jobFromLocalStorage != null) {
                        jobFromLocalStorage.delete();
                    }

                    // INSERT JOB
                    // -----------------------------------------------------------------
                    // -----------------------------------------------------------------
                    ApiToLocalMappers
                            .fromEntity(
                                    jobFromApi,
                                    JobState.OPEN,
                                    SyncState.NOT_SYNCED,
                                    SessionsManager.LOCAL_STORAGE_LOGGED_USER,
                                    unit,
                                    local)
                            .save();
                } else {
                    // update date for all synced or assigned jobs
                    jobFromLocalStorage.setDateSchedule(jobFromApi.getDateSchedule());
                    // Jobs the user has started, closed or synced keep their local state and work;
                    // only the API's schedule date is copied over.
                    jobFromLocalStorage.save();
                }
            }
        }
        else {
            // Marking the run as failed makes finishSync end the homepage animation with the error
            // flag.
            SyncLogs.log(R.string.jobs_error, Utils.parseApiErrors(event), true);
            if (Sync.PREFERENCES != null) {
                Sync.PREFERENCES.setSyncWithError(true);
            }
        }

        // The summary lines and cleanJobs run on both branches. Sync.next then moves the chain
        // from this step to GetAllMaterials.
        if (skipped > 0) {
            SyncLogs.log(R.string.jobs_skipped_count, skipped, false);
        }
        SyncLogs.log(R.string.jobs_count_new, Sync.NEWJOBS, false);
        cleanJobs(jobsList);
        SyncLogs.log(R.string.jobs_finish, false);
        Sync.next();
    }


    /*
     * Removes local jobs not assigned to current user
     */
    public static synchronized void cleanJobs(Job[] jobsListFromApi) {
        // A null API list or no logged user skips all deletion and only logs a job error.
        if (jobsListFromApi != null && SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
            List<pt.isa.mammut.localstorage.models.Job> jobsListLocal = user.getJobs();

            // Each of the user's local jobs is scanned against the full API list. Example: with
            // local API ids 5 and 7 and an API result of [5], job 7 is considered for removal.
            for (pt.isa.mammut.localstorage.models.Job localJob : jobsListLocal) {
                boolean jobExists = false;
                for (Job apiJob : jobsListFromApi) { // if local job id is the same as api job id, keep it
                    if (localJob.getApiId() == apiJob.getId()) {
                        jobExists = true;
                        break;
                    }
                }
                if (!jobExists) {
                    // Only a job passing the same untouched test used in callback is deleted. One
                    // the user started, closed or has not synced yet is kept and logged as
                    // pending.
                    if (localJob.getState() == JobState.OPEN && localJob.getSyncState() == SyncState.NOT_SYNCED && !localJob.isStarted()) {
                        localJob.delete();
                        SyncLogs.log(R.string.jobs_warning_deleted, localJob.getApiId(), false);
                    } else {
                        SyncLogs.log(R.string.jobs_warning_pending, localJob.getApiId(), false);
                    }
                }
            }
        } else {
            SyncLogs.log(R.string.jobs_error, true);
        }
    }
}
