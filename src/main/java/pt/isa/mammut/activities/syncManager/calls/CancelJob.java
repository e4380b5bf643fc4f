/*
 * Uploads jobs that were cancelled on the device to the API, one job at a time, with each request
 * queued by the callback of the one before it. start reads the logged user's cancelled jobs that
 * are waiting for sync and queues a CancelJobRequest for the first one. The request carries the
 * whole list and the 1-based position of the next job. callback records the outcome for the job
 * just sent and then queues the next job or, after the last one, hands control to Sync.next. When
 * no user is logged in, nothing is queued and Sync.next is not called.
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
import pt.isa.mammut.network.events.CancelJobEvent;
import pt.isa.mammut.network.requests.CancelJobRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class CancelJob {
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();

            SyncLogs.log(R.string.cancel_job_checking, false);
            List<Job> canceledJobs = SessionsManager.LOCAL_STORAGE_LOGGED_USER.getJobsCanceledPendingSync();

            // A null or empty list makes no network call and moves the sync straight on to its
            // next step.
            if (canceledJobs != null && canceledJobs.size() > 0) {
                Context context = SyncLogs.getContext();
                if (context != null) {
                    SyncLogs.log(
                            context.getResources().getQuantityString(R.plurals.cancel_job_uploading, canceledJobs.size(), canceledJobs.size()), false);
                }
                SyncLogs.log(R.string.cancel_job_starting, canceledJobs.get(0).getApiId(), false);
                // The 1 passed here is the position after the job being sent, so the callback
                // finds this job at index 0.
                MammutApp.getJobManager().addJobInBackground(
                        new CancelJobRequest(canceledJobs.get(0).getApiId(), LocalToApiMappers.fromEntityCancel(canceledJobs.get(0)), canceledJobs, 1));
            } else {
                SyncLogs.log(R.string.cancel_job_no_jobs_to_sync, false);
                Sync.next();
            }

        }
    }

    public static synchronized void callback(CancelJobEvent event) {
        List<Job> jobList = (List<Job>) event.getList();
        int actualListIndex = event.getActualListIndex();
        // A job counts as cancelled only when the event succeeded, the status is 200 and the
        // upper-cased reason phrase matches the success message. Any other response counts as an
        // error.
        if (event.isSuccess() && event.getStatusCode() == 200 && event.getReasonPhrase() != null &&
                event.getReasonPhrase().toUpperCase().equals(ResponseMessage.JOB_CANCELED_WITH_SUCCESS.toString())) {
            SyncLogs.log(R.string.cancel_job_succeed, jobList.get(actualListIndex - 1).getApiId(), false);
            // A cancelled job goes on to the photo sync state. It is not marked as fully synced.
            jobList.get(actualListIndex - 1).setSyncState(SyncState.PHOTOS_NOT_SYNCED);
            jobList.get(actualListIndex - 1).save();
            Sync.JOBS_SYNC_WITH_SUCCESS++;
        } else {
            SyncLogs.log(R.string.cancel_job_error, jobList.get(actualListIndex - 1).getApiId() + Utils.parseApiErrors(event), true);
            Sync.JOBS_SYNC_WITH_ERROR++;
        }

        // Example with three jobs: the callback with index 1 handles job 0 and queues job 1 with
        // index 2. The callback with index 3 handles job 2, and because 3 < 3 is false the chain
        // ends. A failed job does not break the chain.
        if (actualListIndex < jobList.size()) {
            SyncLogs.log(R.string.cancel_job_starting, jobList.get(actualListIndex).getApiId(), false);
            MammutApp.getJobManager().addJobInBackground(
                    new CancelJobRequest(jobList.get(actualListIndex).getApiId(), LocalToApiMappers.fromEntityCancel(jobList.get(actualListIndex)), jobList,
                            actualListIndex + 1));
        } else {
            SyncLogs.log(R.string.cancel_job_finish, false);
            Sync.next();
        }
    }
}
