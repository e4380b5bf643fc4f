/*
 * Drives the sync as a chain of steps numbered by STATE. start resets the counters, logs the start
 * and prepares preferences, then next advances STATE and syncState launches the matching step,
 * whose callback calls next again when done. Pending cancels, closes and photo uploads go first,
 * then the reference lists (malfunctions and unit, sensor, tank and device types), then the user's
 * jobs and materials. State 10 runs finishSync, which logs, notifies and clears ISSYNCING. The
 * static fields are shared with the step classes, which add to the job counters and set the error
 * flag on PREFERENCES.
 */
package pt.isa.mammut.activities.syncManager.calls;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.DateFormat;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.LoginActivity;
import pt.isa.mammut.activities.syncManager.SyncActivity;
import pt.isa.mammut.activities.syncManager.service.SyncService;
import pt.isa.mammut.localstorage.models.SyncLog;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Preferences;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class Sync {
    /**
     * Index of the current step in syncState; start sets it to -1 so the first next lands on 0.
     */
    public static int                STATE;
    /**
     * Reset by start; finishSync checks the error count first, then this one, to choose a
     * notification.
     */
    public static int                JOBS_SYNC_WITH_SUCCESS;
    public static int                JOBS_SYNC_WITH_ERROR;
    public static int                NEWJOBS;              // counts new jobs to inform the user
    /**
     * Created in start only when a context is available, so every use in these files checks for
     * null.
     */
    public static Preferences        PREFERENCES = null;
    public static boolean            ISSYNCING   = false;

    /*
     * Start
     */
    public static synchronized void start() {
        // ISSYNCING rejects overlapping runs. It is cleared in finishSync, or at once when there is
        // no logged user, so a step that never calls back blocks every later start.
        if (!ISSYNCING) {
            ISSYNCING = true;
            JOBS_SYNC_WITH_SUCCESS = 0;
            JOBS_SYNC_WITH_ERROR = 0;
            NEWJOBS = 0;
            STATE = -1;
            // With no logged user the chain is never started and ISSYNCING is cleared again.
            if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
                SyncLog.deleteOldLogs();
                SyncLog.FixEmptyUser(SessionsManager.LOCAL_STORAGE_LOGGED_USER);
                SyncLog.updateLastLogs(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId());
                Context context = SyncLogs.getContext();
                if (context != null) {
                    String msg = String.format(SyncLogs.getContext().getString(R.string.sync_start_msg),
                            Utils.parseTimestampToStringDay(System.currentTimeMillis(), DateFormat.SHORT));
                    SyncActivity.addSyncMsg(msg, false);
                    new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
                    // The next automatic sync is scheduled both when the run starts and again in
                    // finishSync.
                    Utils.setNextAlarm(null, context);
                    PREFERENCES = new Preferences(context);
                    if (PREFERENCES != null) {
                        // The error flag is cleared for each run; failing steps set it again, and
                        // finishSync reads it for the homepage animation.
                        PREFERENCES.setSyncWithError(false);
                    }
                }
                HomepageActivity.syncAnimation();
                // Moves STATE from -1 to 0, which launches CancelJob.
                next();
            } else {
                ISSYNCING = false;
            }
        }
    }

    /*
     * next state
     */
    public static synchronized void next() {
        // The chain advances one step per completed result; a STATE past 10 matches no case, and
        // nothing runs.
        STATE++;
        syncState();
    }

    /*
     * repeat state
     */
    public static synchronized void repeat() {
        // Runs the current step again without advancing STATE.
        syncState();
    }

    /*
     * switch to execute different state methods
     */
    private static synchronized void syncState() {
        switch (STATE) {
            case 0:
                CancelJob.start();
                break;
            case 1:
                CloseJob.start();
                break;
            case 2:
                UploadPhotos.start();
                break;
            case 3:
                // Reference types are fetched before jobs because GetUserJobs looks up sensor,
                // tank and device types by API id when it saves devices.
                GetMalfunctions.start();
                break;
            case 4:
                GetUnitTypes.start();
                break;
            case 5:
                GetSensorTypes.start();
                break;
            case 6:
                GetTankTypes.start();
                break;
            case 7:
                GetDeviceTypes.start();
                break;
            case 8:
                GetUserJobs.start();
                break;
            case 9:
                GetAllMaterials.start();
                break;
            case 10:
                finishSync();
                break;
            default:
                break;
        }
    }

    /*
     * Stop all states and finish sync
     */
    public static synchronized void stop() {
        // Marks the run as failed and ends it at once, without running the remaining steps.
        if (PREFERENCES != null) {
            PREFERENCES.setSyncWithError(true);
        }
        // stop all states and finish
        finishSync();
    }

    /*
     * finish sync and wait for next sync launch
     */
    public static synchronized void finishSync() {
        Context context = SyncLogs.getContext();
        if (context != null) {
            // With the sync screen open, finishing is handed to SyncActivity. Otherwise the finish
            // message, the user's last sync time (epoch milliseconds stored as a string) and the
            // synced-jobs check are handled here.
            if (SyncActivity.context != null) { // sync activity is active
                SyncActivity.finishSync();
            } else {
                long nowUtc = System.currentTimeMillis();

                String msg = String.format(SyncService.context.getString(R.string.sync_finish_msg),
                        Utils.parseTimestampToStringDay(nowUtc, DateFormat.SHORT));

                new SyncLog(nowUtc, msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
                SessionsManager.LOCAL_STORAGE_LOGGED_USER.setLastSync(String
                        .valueOf(nowUtc));
                SessionsManager.LOCAL_STORAGE_LOGGED_USER.save();

                SyncActivity.checkSyncedJobs();
            }

            // Display notification for the user
            if (JOBS_SYNC_WITH_ERROR > 0) {
                String mensage = String.format(context.getString(R.string.sync_notification_job_upload_error),
                        String.format(context.getResources()
                                .getQuantityString(R.plurals.jobs_format, JOBS_SYNC_WITH_ERROR),
                                JOBS_SYNC_WITH_ERROR));
                createNotification(mensage, context);
            } else if (JOBS_SYNC_WITH_SUCCESS > 0) {
                String mensage = String.format(context.getString(R.string.sync_notification_job_upload_success),
                        String.format(context.getResources()
                                .getQuantityString(R.plurals.jobs_format, JOBS_SYNC_WITH_SUCCESS),
                                JOBS_SYNC_WITH_SUCCESS));
                createNotification(mensage, context);
            } else if (NEWJOBS > 0) {
                String mensage = String.format(context.getResources()
                        .getQuantityString(R.plurals.jobs_new_format, NEWJOBS), NEWJOBS);
                createNotification(mensage, context);
            }

            Utils.setNextAlarm(null, context);
        }

        // ends the sync animation, showing the error flag
        if (HomepageActivity.context != null) {
            // The animation touches views, and finishSync can run on a step's worker thread, so
            // the call is posted to the UI thread; without PREFERENCES the animation is not ended.
            HomepageActivity.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PREFERENCES != null) {
                        HomepageActivity.context.syncAnimEnd(PREFERENCES.isSyncWithError());
                    }
                }
            });
        }

        // Cleared last, after all finishing work, so a new start is accepted only from this point
        // on.
        ISSYNCING = false;
    }

    /*
     * Generates a notification to inform the user about the result of the sync
     */
    public static synchronized void createNotification(String mensage, Context context) {
        // Auto-cancel removes the notification when it is tapped, and the tap opens LoginActivity.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(mensage);
        Intent resultIntent = new Intent(context, LoginActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes each new result notification replace the previous one instead of
        // stacking.
        mNotifyMgr.notify(1, mBuilder.build());
    }
}
