/*
 * Checks with Robolectric that the homepage shows the logged-in user, the last sync time and
 * counts of pending, started and closed jobs built from jobs saved straight into local storage. It
 * also checks that a job button and the menu items start the jobs, settings and sync screens. Each
 * test saves a User, sets it on the static SessionsManager field and saves its jobs before
 * building the activity, because the assertions follow setup at once. The ApiStandIn rule wraps
 * every test.
 */
package pt.isa.mammut.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.syncManager.SyncActivity;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {
    @Rule
    public ApiStandIn api = new ApiStandIn();

    /**
     * Saves one INSTALLATION job owned by user; schedule is a date-time string or null for no
     * schedule.
     */
    private static void job(User user, int apiId, JobState state, SyncState syncState, boolean started, String schedule) {
        Job job = new Job(apiId, "INSTALLATION", state, syncState, user, null, null);
        job.setStarted(started);
        job.setDateSchedule(schedule);
        job.save();
    }

    /**
     * Reads a view's current text as a String; callers cast Buttons through it too.
     */
    private static String text(HomepageActivity homepage, int id) {
        return ((TextView) homepage.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsOfPendingStartedAndClosedJobsAndTheLastSync() {
        // The last sync is a millisecond timestamp stored on the User as a string; the expected
        // label uses the same Utils formatter, so the check holds in any locale or time zone.
        long lastSync = 1765000000000L;
        User user = new User("jsmith", "John Smith", "jsmith@example.com", String.valueOf(lastSync));
        user.save();
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = user;
        // The quoted T and 10:00:00 are literal in the pattern, so today's date with a fixed hour
        // counts as "for today" whatever time the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd'T'10:00:00", Locale.US).format(new Date());
        // Worked counts: jobs 1 and 2 are open and not started, giving 2 pending, only job 1
        // scheduled today; job 3 is the one started job, scheduled today; jobs 4 and 5 are closed
        // or canceled and not fully synced, giving 2 waiting for sync; job 6 is already synced and
        // is not counted.
        job(user, 1, JobState.OPEN, SyncState.NOT_SYNCED, false, today);
        job(user, 2, JobState.OPEN, SyncState.NOT_SYNCED, false, "2015-03-13T09:00:00");
        job(user, 3, JobState.OPEN, SyncState.NOT_SYNCED, true, today);
        job(user, 4, JobState.CLOSED, SyncState.NOT_SYNCED, true, null);
        job(user, 5, JobState.CANCELED, SyncState.PHOTOS_NOT_SYNCED, false, null);
        job(user, 6, JobState.CLOSED, SyncState.SYNCED, true, null);

        // setup() runs the activity through create, start and resume, so the views are filled
        // before the assertions.
        HomepageActivity homepage = Robolectric.buildActivity(HomepageActivity.class).setup().get();

        assertEquals("John Smith (jsmith)", text(homepage, R.id.userActive));
        assertEquals("Last sync: " + Utils.parseTimestampToStringDateTime(lastSync, DateFormat.MEDIUM, DateFormat.SHORT), text(homepage, R.id.lastSync));
        assertEquals("2 pending jobs\n1 for today", text(homepage, R.id.buttonPendingJobs));
        assertEquals("1 started job\n1 for today", text(homepage, R.id.buttonStartedJobs));
        assertEquals("2 closed jobs waiting for sync", text(homepage, R.id.buttonClosedJobs));
        // The screen draws the buttons' texts with the appended "for today" lines.
        homepage.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // getLayout is built only after the view is measured and drawn, so this check needs the
        // draw onto the bitmap canvas above.
        assertEquals("2 pending jobs\n1 for today", ((Button) homepage.findViewById(R.id.buttonPendingJobs)).getLayout().getText().toString());

        // Each button lists its kind of jobs; the menu opens the settings and the sync screen.
        ((Button) homepage.findViewById(R.id.buttonStartedJobs)).performClick();
        // getNextStartedActivity removes the recorded intent, so each later call sees only the
        // next start.
        Intent jobs = shadowOf(homepage).getNextStartedActivity();
        assertEquals(JobsActivity.class.getName(), jobs.getComponent().getClassName());
        // The job kind travels as a JobHomepage ordinal under the JOBTYPE key; the -1 default
        // makes a missing extra fail.
        assertEquals(JobHomepage.STARTED.ordinal(), jobs.getIntExtra(BundleKey.JOBTYPE.toString(), -1));
        shadowOf(homepage).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(homepage).getNextStartedActivity().getComponent().getClassName());
        shadowOf(homepage).clickMenuItem(R.id.action_sync);
        assertEquals(SyncActivity.class.getName(), shadowOf(homepage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beforeTheFirstSyncItSaysSoAndCountsNothing() {
        // A null last-sync value is the never-synced case.
        User user = new User("jsmith", "John Smith", "jsmith@example.com", null);
        user.save();
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = user;
        // Even with an open job saved, the test expects the pending button to stay empty while
        // there is no last sync.
        job(user, 1, JobState.OPEN, SyncState.NOT_SYNCED, false, null);

        HomepageActivity homepage = Robolectric.buildActivity(HomepageActivity.class).setup().get();

        assertEquals("Never synced. Sync to get your jobs.", text(homepage, R.id.lastSync));
        assertEquals("", text(homepage, R.id.buttonPendingJobs));
    }
}
