/*
 * Runs whole syncs through the app against ApiStandIn, a JUnit rule whose server object the tests
 * read to see what was uploaded. Each test signs in through LoginActivity, then starts a sync by
 * opening SyncActivity, clicking its sync menu item, or running SyncService. It then polls with
 * ApiStandIn.await until the user's last-sync value changes and the static Sync.ISSYNCING flag is
 * clear. Local results are read back through the storage models' finders. Each sync's outcome is
 * read from the text of notification 1, which the download and upload results both reuse.
 */
package pt.isa.mammut.activities.syncManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.LoginActivity;
import pt.isa.mammut.activities.syncManager.calls.Sync;
import pt.isa.mammut.activities.syncManager.service.SyncService;
import pt.isa.mammut.fragments.job.JobsTestData;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Local;
import pt.isa.mammut.localstorage.models.Malfunction;
import pt.isa.mammut.localstorage.models.Material;
import pt.isa.mammut.localstorage.models.Photo;
import pt.isa.mammut.localstorage.models.SensorType;
import pt.isa.mammut.localstorage.models.TankType;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.UnitType;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.AccountUtils;

/**
 * Syncs against the REST API stand-in. On the sync screen, the first one downloads the user's
 * jobs and the lists; after a job is closed (with a photo) and another cancelled, the next one
 * uploads them. In the background, the alarm set at boot starts the service that syncs.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * As a JUnit rule it wraps every test; tests reach the server's data through api.server.
     */
    @Rule
    public ApiStandIn api = new ApiStandIn();

    /**
     * Reads the text of the notification posted with id 1. Each posting with that id replaces the
     * previous one, so this returns the latest sync message.
     */
    private static String notification() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString();
    }

    /** jsmith signs in; the sync screen opens and its first sync ends. */
    private static SyncActivity signedInAfterTheFirstSync() throws Exception {
        final LoginActivity login = ApiStandIn.signIn("jsmith", "field-pass");
        ApiStandIn.await("the sign-in", login::isFinishing);
        // After sign-in, the local user is held in this static field of SessionsManager.
        final User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        // Opening the sync screen starts the first sync by itself, with no menu click.
        SyncActivity screen = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // Both conditions are needed. Before the sync starts ISSYNCING is already false, and
        // lastSync may be set before the flag clears.
        ApiStandIn.await("the first sync", () -> user.getLastSync() != null && !Sync.ISSYNCING);
        return screen;
    }

    @Test
    public void syncDownloadsJobsAndListsThenUploadsClosedAndCancelledJobsAndPhotos() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SyncActivity screen = signedInAfterTheFirstSync();
        final User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        // Runs pending main-thread work so the log list and the progress view show the finished
        // sync.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter log = ((ListView) screen.findViewById(R.id.syncLog)).getAdapter();
        assertTrue(log.getItem(0).toString().startsWith("Sync started on "));
        assertTrue(log.getItem(log.getCount() - 1).toString().startsWith("Sync finished on "));
        assertEquals(View.GONE, screen.findViewById(R.id.syncRunning).getVisibility());
        // The three new jobs are the user's open ones checked below: 180814, 125084 and 72102.
        assertEquals("3 new jobs", notification());

        // the user's open jobs, with site, client, unit and devices; not other users' or closed ones
        assertNotNull(Job.findByApiId(180814));
        assertNotNull(Job.findByApiId(125084));
        assertNull(Job.findByApiId(219501));
        assertNull(Job.findByApiId(221842));
        Job closed = Job.findByApiId(72102);
        assertEquals(JobState.OPEN, closed.getState());
        assertEquals("91", closed.getLocal().getClient().getApiId());
        assertEquals(15560, closed.getUnit().getDevices().get(0).getApiId().intValue());
        // the lists; only active malfunctions are asked for
        assertEquals(6, Malfunction.listAll(Malfunction.class).size());
        assertEquals(4, UnitType.listAll(UnitType.class).size());
        assertEquals(8, SensorType.listAll(SensorType.class).size());
        assertEquals(4, TankType.listAll(TankType.class).size());
        assertEquals(3, DeviceType.listAll(DeviceType.class).size());
        assertEquals(10, Material.listAll(Material.class).size());

        // one job closed with a material and a photo, another cancelled
        closed.setState(JobState.CLOSED);
        closed.setDateClose("2015-03-13T10:00:00Z");
        closed.setMalfunction(Malfunction.findByApiId(2));
        closed.setSyncState(SyncState.NOT_SYNCED);
        closed.save();
        closed.addMaterial(Material.findByApiId(20), "SN-1");
        // The local photo file uses an .iphoto name and holds 1234 bytes. The server later records
        // it as 72102_1.jpg with that same size.
        File picture = new File(app.getFilesDir(), "72102_1.iphoto");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[1234]);
        }
        // The photo starts unsynced, and isSynced() is expected to be true after the upload.
        Photo photo = new Photo(picture.getName(), picture.getAbsolutePath(), false, closed);
        closed.addPhoto(photo);
        Job cancelled = Job.findByApiId(125084);
        cancelled.setState(JobState.CANCELED);
        cancelled.setDateClose("2015-03-13T11:00:00Z");
        cancelled.setMalfunction(Malfunction.findByApiId(3));
        cancelled.setSyncState(SyncState.NOT_SYNCED);
        cancelled.save();

        // a started job, whose schedule date the server holds otherwise
        Job started = Job.findByApiId(180814);
        started.setStarted(true);
        started.setDateSchedule("2015-03-01T10:00:00");
        started.save();

        // Kept so that the end of the second sync can be told apart from the first: await waits
        // for lastSync to differ and for ISSYNCING to clear.
        final String firstSync = user.getLastSync();
        // Row counts taken before the sync; refetching the untouched open job must leave them
        // unchanged.
        int units = Unit.listAll(Unit.class).size(), sites = Local.listAll(Local.class).size();
        shadowOf(screen).clickMenuItem(R.id.action_sync);
        ApiStandIn.await("the second sync", () -> !firstSync.equals(user.getLastSync()) && !Sync.ISSYNCING);

        // api.server.job returns the server's JSON for a job, with the body it received under
        // close or cancel.
        JsonObject closedThere = api.server.job(72102);
        assertEquals("CLOSED", closedThere.get("state").getAsString());
        JsonObject close = closedThere.getAsJsonObject("close");
        assertEquals(2, close.get("malFunctionId").getAsInt());
        assertEquals(20, close.getAsJsonArray("materialAdded").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals("SN-1", close.getAsJsonArray("materialAdded").get(0).getAsJsonObject().get("serialNumber").getAsString());
        assertEquals("91", close.getAsJsonObject("local").getAsJsonObject("client").get("id").getAsString());
        JsonObject cancelledThere = api.server.job(125084);
        assertEquals("CANCELED", cancelledThere.get("state").getAsString());
        assertEquals(3, cancelledThere.getAsJsonObject("cancel").get("malFunctionId").getAsInt());
        JsonArray photos = api.server.photos(72102);
        assertEquals(1, photos.size());
        // The server records the file as .jpg rather than .iphoto and reports the 1234 bytes
        // written above.
        assertEquals("72102_1.jpg", photos.get(0).getAsJsonObject().get("filename").getAsString());
        assertEquals(1234, photos.get(0).getAsJsonObject().get("size").getAsInt());

        // The two jobs sent are the closed 72102 and the cancelled 125084.
        assertEquals("Sync: 2 jobs sent", notification());
        // the untouched open job was fetched again in place, leaving no orphaned rows
        assertEquals(units, Unit.listAll(Unit.class).size());
        assertEquals(sites, Local.listAll(Local.class).size());
        assertEquals(SyncState.SYNCED, Job.findByApiId(72102).getSyncState());
        assertEquals(SyncState.SYNCED, Job.findByApiId(125084).getSyncState());
        // The server's schedule date has replaced the one set locally on the started job.
        assertEquals("2015-03-25T10:00:00", Job.findByApiId(180814).getDateSchedule());
        assertTrue(Photo.findById(Photo.class, photo.getId()).isSynced());
        // No .jpg file for the photo remains in the app's files directory after the upload.
        assertFalse(new File(app.getFilesDir(), "72102_1.jpg").exists());
    }

    @Test
    public void aSyncWhoseTokenCannotBeRefreshedEndsAndSyncsAgainAfterTheNextSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = ApiStandIn.signIn("jsmith", "field-pass");
        ApiStandIn.await("the sign-in", login::isFinishing);
        // With tokens expired and the password changed on the server, the stored credentials can
        // no longer get a new token, so the refresh fails.
        api.server.expireTokens();
        api.server.setPassword("jsmith", "changed-pass");

        Robolectric.buildActivity(SyncActivity.class).setup();
        // The failed refresh removes the account from the account store; the test waits for that
        // and then for the sync to end.
        ApiStandIn.await("the failed refresh", () -> AccountUtils.getUserAccount(app, "jsmith") == null);
        ApiStandIn.await("the end of the failed sync", () -> !Sync.ISSYNCING);

        final LoginActivity again = ApiStandIn.signIn("jsmith", "changed-pass");
        ApiStandIn.await("the second sign-in", again::isFinishing);
        final User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        // String.valueOf turns a null lastSync into "null", so the comparison below works whether
        // or not the failed sync set a value.
        final String failedSync = String.valueOf(user.getLastSync());
        Robolectric.buildActivity(SyncActivity.class).setup();
        ApiStandIn.await("the sync after signing in again", () -> !failedSync.equals(String.valueOf(user.getLastSync())) && !Sync.ISSYNCING);
        // This job can only be present if a new sync actually ran after the failed one.
        assertNotNull(Job.findByApiId(72102));
    }

    /**
     * Marks a job CLOSED and NOT_SYNCED with malfunction 2, so the next sync uploads its close.
     */
    private static void close(Job job) {
        job.setState(JobState.CLOSED);
        job.setDateClose("2015-03-13T10:00:00Z");
        job.setMalfunction(Malfunction.findByApiId(2));
        job.setSyncState(SyncState.NOT_SYNCED);
        job.save();
    }

    @Test
    public void aJobTheServerHoldsClosedIsKeptIfTheUserClosedItElseDropped() throws Exception {
        final SyncActivity screen = signedInAfterTheFirstSync();
        final User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;

        Job mine = Job.findByApiId(72102);
        close(mine);
        Job theirs = Job.findByApiId(180814);
        theirs.setApiId(221842); // the server holds this one closed by another user
        close(theirs);
        // Syncs twice. After each pass 72102 must be SYNCED, and it is then reset, so the second
        // upload meets a job the server already holds closed by this user.
        for (int sync = 0; sync < 2; sync++) {
            final String lastSync = user.getLastSync();
            shadowOf(screen).clickMenuItem(R.id.action_sync);
            ApiStandIn.await("a sync", () -> !lastSync.equals(user.getLastSync()) && !Sync.ISSYNCING);
            assertEquals(SyncState.SYNCED, Job.findByApiId(72102).getSyncState());
            // sent again, as after a close whose answer was lost: the server says this user closed it
            mine.setSyncState(SyncState.NOT_SYNCED);
            mine.save();
        }
        // The job the server holds closed by another user is removed locally rather than kept.
        assertNull(Job.findByApiId(221842));
        assertEquals("mdoe", api.server.job(221842).get("closedBy").getAsString());
    }

    @Test
    public void aClosedJobWithoutASiteThatTheServerRefusesEndsTheSyncWithAnError() throws Exception {
        final SyncActivity screen = signedInAfterTheFirstSync();
        final User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;

        // a job sent without a site, closed here, that the server no longer knows
        close(JobsTestData.job(user, 999999, "MAINTENANCE", JobState.OPEN, SyncState.NOT_SYNCED, true,
                JobsTestData.day(0), null));
        final String lastSync = user.getLastSync();
        shadowOf(screen).clickMenuItem(R.id.action_sync);
        ApiStandIn.await("the sync", () -> !lastSync.equals(user.getLastSync()) && !Sync.ISSYNCING);

        // The refused job stays NOT_SYNCED, so a later sync will try it again. The sync still ends
        // and lastSync still changes.
        assertEquals(SyncState.NOT_SYNCED, Job.findByApiId(999999).getSyncState());
        assertEquals("Sync: 1 job could not be sent", notification());
    }

    @Test
    public void aServiceRunWithoutTheLocalUserLeavesTheNextSyncFree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final LoginActivity login = ApiStandIn.signIn("jsmith", "field-pass");
        ApiStandIn.await("the sign-in", login::isFinishing);
        // a new process whose saved session has no local user
        SessionsManager.LOCAL_STORAGE_LOGGED_USER.delete();
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = null;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported, as in the boot test, so connectivity is not what
        // ends this run.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // onHandleIntent runs directly on the test thread, so the run is over when it returns.
        // ISSYNCING must then be false, or the next sync would not be free to start.
        Robolectric.buildService(SyncService.class).create().get().onHandleIntent(new Intent(app, SyncService.class));
        assertFalse(Sync.ISSYNCING);

        final LoginActivity again = ApiStandIn.signIn("jsmith", "field-pass");
        ApiStandIn.await("the second sign-in", again::isFinishing);
        final User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        Robolectric.buildActivity(SyncActivity.class).setup();
        // A non-null lastSync on the recreated user shows that this sync completed.
        ApiStandIn.await("the sync", () -> user.getLastSync() != null && !Sync.ISSYNCING);
        assertNotNull(Job.findByApiId(180814));
    }

    @Test
    public void afterABootTheAlarmStartsTheServiceThatSyncsOnWiFi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final LoginActivity login = ApiStandIn.signIn("jsmith", "field-pass");
        ApiStandIn.await("the sign-in", login::isFinishing);
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = null; // a new process, with the session saved
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The boot broadcast should both start SyncService at once and set the alarm checked
        // below.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The time left until the trigger must lie between 59 and 60 minutes, for example 3599000
        // ms. This allows for time passing between setting the alarm and this check.
        long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 3600000L - 60000 && in <= 3600000L);

        // Firing the alarm's PendingIntent records a started-service intent in the shadow, which
        // is then run by hand with startCommand.
        alarm.operation.send();
        Intent fired = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SyncService.class, fired).create().startCommand(0, 1);
        // The user is looked up by username because the static session field was cleared above.
        ApiStandIn.await("the sync", () -> User.findByUsername("jsmith").getLastSync() != null && !Sync.ISSYNCING);

        assertNotNull(Job.findByApiId(180814));
        assertEquals(10, Material.listAll(Material.class).size());
        assertEquals("3 new jobs", notification());
        // the service, the sync and its end all set the same alarm again
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
