/*
 * Starts the sync service in response to broadcasts. A boot-completed broadcast always resets the
 * alarm and starts the service. Any other broadcast starts it only when no earlier broadcast was
 * recorded within the last four minutes. isFired both answers that check and records the current
 * time, so close repeats are dropped.
 */
package pt.isa.mammut.activities.syncManager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import pt.isa.mammut.utils.Utils;

public class SyncBroadcastReceiver extends BroadcastReceiver {

    /**
     * Only this action takes the boot path; every other action, including a null one, goes through
     * the four-minute check.
     */
    private final String bootCompletedIntent = Intent.ACTION_BOOT_COMPLETED;

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        //Only if equals boot completed from device
        if (intent != null && intent.getAction() != null && intent.getAction().equals(bootCompletedIntent)) {
            //Reset alarm
            Utils.setNextAlarm(null, context);

            //Start sync service
            Intent syncIntent = new Intent(context, SyncService.class);
            context.startService(syncIntent);
        } else {
            //Verify if is fired
            if (!isFired(context)) {
                //Start sync service
                Intent syncIntent = new Intent(context, SyncService.class);
                context.startService(syncIntent);
            }
        }
    }

    /**
     * Example: if the last broadcast was stored at T and one arrives at T+3 min, the stored value
     * is at least now minus four minutes, so this returns true and the caller skips the start. The
     * check reads the stored time before overwriting it.
     */
    public synchronized boolean isFired(Context context) {
        boolean isFired = false;

        //Preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.MAMMUT_PREFERENCES_STRING, Context.MODE_PRIVATE);
        // A default of 0 means nothing has been recorded yet, so the first broadcast always counts
        // as not fired.
        long lastAlarmFired = sharedPreferences.getLong(Utils.PREFERENCE_LAST_BROADCAST_FIRED, 0);

        if (lastAlarmFired > 0) {
            long currentDate = System.currentTimeMillis();

            //Subtract four minutes from this time...
            currentDate = currentDate - Utils.FOUR_MINUTES_IN_MILLISECONDS;

            //If it was fired within the last four minutes...
            if (lastAlarmFired >= currentDate) {
                isFired = true;
            }
        }

        //Update preferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The time is written on every call, so each dropped broadcast also restarts the
        // four-minute window.
        editor.putLong(Utils.PREFERENCE_LAST_BROADCAST_FIRED, System.currentTimeMillis());
        editor.apply();

        return isFired;
    }
}
