/*
 * Uploads jobs that were closed on the device to the API, sending one request per job and chaining
 * each request from the previous callback. start gets the logged user's closed jobs that are
 * pending sync and queues a CloseJobRequest for the first one, with next index 1. callback handles
 * the job at index minus one and then queues the next job or calls Sync.next after the last.
 * Besides plain success and failure, a 410 response is split by its error message. A job this user
 * already closed is moved on like a success, and a job closed by another user is deleted locally.
 */
package pt.isa.mammut.activities.syncManager.calls;

import android.content.Context;

import java.util.List;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.syncManager.LocalToApiMappers;
import pt.isa.mammut.localstorage.enums.ResponseMessage;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.CloseJobEvent;
import pt.isa.mammut.network.requests.CloseJobRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class CloseJob {
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();

            SyncLogs.log(R.string.close_job_checking, false);
            List<Job> closedJobs = SessionsManager.LOCAL_STORAGE_LOGGED_USER.getJobsClosedPendingSync();

            // When the list is missing or empty, the code logs that there is nothing to sync and
            // moves straight on to the next sync step.
            if (closedJobs != null && closedJobs.size() > 0) {
                Context context = SyncLogs.getContext();
                if (context != null) {
                    SyncLogs.log(
                            context.getResources().getQuantityString(R.plurals.close_job_uploading, closedJobs.size(), closedJobs.size()), false);
                }
                SyncLogs.log(R.string.close_job_starting, closedJobs.get(0).getApiId(), false);
                MammutApp.getJobManager().addJobInBackground(
                        new CloseJobRequest(closedJobs.get(0).getApiId(), LocalToApiMappers.fromEntityClose(closedJobs.get(0)), closedJobs, 1));
            } else {
                SyncLogs.log(R.string.close_job_no_jobs_to_sync, false);
                Sync.next();
            }

        }
    }

    public static synchronized void callback(CloseJobEvent event) {
        List<Job> jobList = (List<Job>) event.getList();
        int actualListIndex = event.getActualListIndex();
        // A job counts as closed only on status 200 with the expected reason phrase, compared in
        // upper case.
        if (event.isSuccess() && event.getStatusCode() == 200 && event.getReasonPhrase() != null &&
                event.getReasonPhrase().toUpperCase().equals(ResponseMessage.JOB_CLOSED_WITH_SUCCESS.toString())) {
            SyncLogs.log(R.string.close_job_succeed, jobList.get(actualListIndex - 1).getApiId(), false);
            jobList.get(actualListIndex - 1).setSyncState(SyncState.PHOTOS_NOT_SYNCED);
            jobList.get(actualListIndex - 1).save();
            Sync.JOBS_SYNC_WITH_SUCCESS++;
        } else if (event.getStatusCode() == 410 && event.getError() != null && event.getError().getMessage() != null) {
            if (event.getError().getMessage().toUpperCase().equals("JOB_CLOSED_BY_USER")) {
                SyncLogs.log(R.string.close_job_already_closed_by_user, jobList.get(actualListIndex - 1).getApiId(), false);
                // The job was already closed by this same user, so the local job goes on to photo
                // sync like a success, but neither sync counter changes.
                jobList.get(actualListIndex - 1).setSyncState(SyncState.PHOTOS_NOT_SYNCED);
                jobList.get(actualListIndex - 1).save();
            } else if (event.getError().getMessage().toUpperCase().equals("JOB_CLOSED_BY_OTHER_USER")) {
                SyncLogs.log(R.string.close_job_already_closed_by_other_user, jobList.get(actualListIndex - 1).getApiId(), false);
                // The job was closed by a different user, so the local record is removed instead
                // of synced, and no counter changes.
                jobList.get(actualListIndex - 1).delete();
            } else {
                // Any other 410 message is logged as an error using the general error parser.
                SyncLogs.log(R.string.close_job_error, jobList.get(actualListIndex - 1).getApiId() + Utils.parseApiErrors(event), true);
                Sync.JOBS_SYNC_WITH_ERROR++;
            }
        } else {
            // A job without a site is logged without one.
            SyncLogs.log(R.string.close_job_error,
                    jobList.get(actualListIndex - 1).getApiId() + (jobList.get(actualListIndex - 1).getLocal() == null ? Utils.parseApiErrors(event)
                            : Utils.parseCloseApiErrors(event, jobList.get(actualListIndex - 1).getLocal().getApiId().intValue(), SyncLogs.getContext())), true);
            Sync.JOBS_SYNC_WITH_ERROR++;
        }

        // A deleted job is still held in the in-memory list, so the index still advances by one.
        // Only reaching the end of the list ends this step.
        if (actualListIndex < jobList.size()) {
            SyncLogs.log(R.string.close_job_starting, jobList.get(actualListIndex).getApiId(), false);
            MammutApp.getJobManager().addJobInBackground(
                    new CloseJobRequest(jobList.get(actualListIndex).getApiId(), LocalToApiMappers.fromEntityClose(jobList.get(actualListIndex)), jobList,
                            actualListIndex + 1));
        } else {
            SyncLogs.log(R.string.close_job_finish, false);
            Sync.next();
        }
    }
}
