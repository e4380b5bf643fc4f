/*
 * Records sync progress messages in two places. Every overload shows the message live through
 * SyncActivity.addSyncMsg when SyncActivity's static context is set, and saves a SyncLog with the
 * current time in milliseconds and SessionsManager.LOCAL_STORAGE_LOGGED_USER. The resource-id
 * overloads need a Context from getContext() to resolve the text, and they drop the message
 * entirely, without saving, when neither context is set. The plain-String overload always saves.
 */
package pt.isa.mammut.utils;

import android.content.Context;

import pt.isa.mammut.activities.syncManager.SyncActivity;
import pt.isa.mammut.activities.syncManager.service.SyncService;
import pt.isa.mammut.localstorage.models.SyncLog;
import pt.isa.mammut.managers.authentication.SessionsManager;

/**
 * Holds only static methods and is used without creating instances.
 */
public abstract class SyncLogs {

    public static void log(String message, boolean isUserSync) {
        if(SyncActivity.context != null)
            SyncActivity.addSyncMsg(message, isUserSync);
        // Saved even when no activity is showing, so the message is still recorded during
        // background sync.
        new SyncLog(System.currentTimeMillis(), message, SessionsManager.LOCAL_STORAGE_LOGGED_USER,true).save();
    }

    public static void log(int msgId, boolean isUserSync) {
        Context context = getContext();
        if(context != null) {
            // msgId must be a string resource id.
            String msg = context.getString(msgId);

            if (SyncActivity.context != null)
                SyncActivity.addSyncMsg(msg, isUserSync);
            new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();

        }
    }

    public static void log(int msgId, String param, boolean isUserSync) {
        Context context = getContext();
        if(context != null) {
            // Uses the default locale; the resource text needs one placeholder for param, for
            // example "%s", otherwise the value is not shown.
            String msg = String.format(context.getString(msgId), param);

            if (SyncActivity.context != null)
                SyncActivity.addSyncMsg(msg, isUserSync);
            new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
        }
    }

    public static void log(int msgId, String param1, String param2, boolean isUserSync) {
        Context context = getContext();
        if(context != null) {
            // Fills two placeholders in order, so "%1$s of %2$s" with "3" and "10" gives "3 of
            // 10".
            String msg = String.format(context.getString(msgId), param1, param2);

            if (SyncActivity.context != null)
                SyncActivity.addSyncMsg(msg, isUserSync);
            new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
        }
    }

    public static void log(int msgId, int param, boolean isUserSync) {
        Context context = getContext();
        if(context != null) {
            // The int is formatted as an argument, so the resource needs a placeholder that
            // accepts an integer, such as "%d" or "%s".
            String msg = String.format(context.getString(msgId), param);

            if (SyncActivity.context != null)
                SyncActivity.addSyncMsg(msg, isUserSync);
            new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
        }
    }

    /**
     * Prefers the activity's context, falls back to the service's, and returns null when both are
     * null.
     */
    public static Context getContext() {
        return SyncActivity.context != null ? SyncActivity.context : SyncService.context;
    }
}
