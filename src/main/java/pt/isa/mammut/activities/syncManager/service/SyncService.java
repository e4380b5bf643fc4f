/*
 * Runs one background sync attempt per received intent and keeps a wake-up alarm scheduled that
 * restarts the service. onHandleIntent builds preferences and reschedules the alarm before
 * anything else. It then syncs only if auto sync is enabled, the connection fits the Wi-Fi-only
 * setting and a logged user can be restored. It also requires that the last sync is older than the
 * configured period. The stored next-alarm time lets setNextAlarm avoid pushing back an alarm that
 * is already pending.
 */
package pt.isa.mammut.activities.syncManager.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Date;

import pt.isa.mammut.activities.syncManager.calls.SubscribedEvents;
import pt.isa.mammut.activities.syncManager.calls.Sync;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Preferences;
import pt.isa.mammut.utils.Utils;

public class SyncService extends IntentService {
    public static final String TAG = "MammutBackgroundService";

    private Preferences preferences;
    /**
     * Static, so a context given to one instance is shared by all later instances. It is filled
     * from the application context when still null.
     */
    public static Context context = null;

    public SyncService() {
        super(TAG);
    }

    /**
     * Lets the context be supplied before onHandleIntent runs.
     */
    public SyncService(Context mContext) {
        super(TAG);
        context = mContext;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        //No context, get application object
        if (context == null)
            context = getApplicationContext();

        //Initialize preferences
        preferences = new Preferences(context);

        //Set next alarm
        setNextAlarm();

        //Verify alarms, preferences, etc...
        if (preferences.getAutoSyncPeriod() > 0 && Utils.isInternetAvailable(context) && !(preferences.getAutoSyncWifiOnly() && Utils.isConnectedByMobileData(context))) {
            // With no user in memory, the saved session is read back. If there is no saved
            // session, the service ends without syncing.
            if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
                //Get saved logged user
                if (!SessionsManager.getInstance().isSavedSessionExists(context))
                    //Stop service
                    return;

                //Has saved session
                SessionsManager.LOCAL_STORAGE_LOGGED_USER = User.findByUsername(SessionsManager.getInstance().getLoggedUser());
            }

            // A user with no last sync skips the age check and always syncs.
            if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null && SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync() != null) {
                //If exists logged user, verify if been sync
                Date lastSyncDate = new Date();
                lastSyncDate.setTime(Long.parseLong(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync()));
                long lastSync = lastSyncDate.getTime();

                // The last-sync value is parsed as epoch milliseconds. With a 2-hour period,
                // lastAlarm is now minus 116 minutes. A sync from 100 minutes ago is later than
                // that, so the service stops. The four-minute margin stops a sync from running
                // just before the next alarm is due.
                long currentDate = new Date().getTime();

                //Last alarm
                long lastAlarm = currentDate - (Utils.HOUR_IN_MILLISECONDS * preferences.getAutoSyncPeriod()) + Utils.FOUR_MINUTES_IN_MILLISECONDS;

                //Verify if already has been sync
                if (lastSync > lastAlarm)
                    //Stop service
                    return;
            }

            // Event subscribers are registered only once per process, so repeated runs do not
            // register duplicates.
            if (SubscribedEvents.instance == null) {
                new SubscribedEvents();
                SubscribedEvents.register();
            }

            //Start sync
            Sync.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The try/finally runs super.onDestroy even if rescheduling throws. The call relies on
        // preferences having been set in onHandleIntent.
        try {
            setNextAlarm();
        } finally {
            super.onDestroy();
        }
    }

    public synchronized void setNextAlarm() {
        long timeInMilliseconds = Utils.HOUR_IN_MILLISECONDS * preferences.getAutoSyncPeriod();
        // A period of 0 or less leaves timeInMilliseconds at 0 or below, so it is replaced with 24
        // hours.
        if (preferences.getAutoSyncPeriod() <= 0)
            //If auto sync period it is 0 (never) set alarm in one day
            timeInMilliseconds = Utils.HOUR_IN_MILLISECONDS * 24;

        long nextValidAlarm = System.currentTimeMillis() + timeInMilliseconds;

        // AlarmManager replaces any alarm set with an equal PendingIntent. Skipping the call here
        // keeps an earlier pending alarm from being pushed later.
        if (!isFired(nextValidAlarm)) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, nextValidAlarm, PendingIntent.getService(this, 0, new Intent(this, SyncService.class), 0));

            //Save on preferences to prevent many alarms to set
            SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(Utils.MAMMUT_PREFERENCES_STRING, Context.MODE_PRIVATE).edit();
            sharedPreferences.putLong(Utils.PREFERENCE_NEXT_ALARM, nextValidAlarm);
            sharedPreferences.apply();
        }
    }

    /**
     * Example: if the stored alarm is at now+30 min and alarmSet is now+2 h, this returns true. If
     * the stored time has already passed, it returns false and a new alarm is set.
     */
    public synchronized boolean isFired(long alarmSet) {
        boolean isFired = false;

        //Preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.MAMMUT_PREFERENCES_STRING, Context.MODE_PRIVATE);
        long nextAlarm = sharedPreferences.getLong(Utils.PREFERENCE_NEXT_ALARM, 0);

        // A default of 0 means no alarm has been stored, so a new one is always set.
        if (nextAlarm > 0) {
            long currentDate = System.currentTimeMillis();

            //If a pending alarm is already set no later than this one...
            if (currentDate < nextAlarm && alarmSet >= nextAlarm)
                isFired = true;
        }

        return isFired;
    }
}
