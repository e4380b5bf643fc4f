package pt.isa.mammut.fragments.job.step6;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.LoginActivity;
import pt.isa.mammut.activities.photosManager.PhotosActivity;
import pt.isa.mammut.activities.syncManager.SyncActivity;
import pt.isa.mammut.activities.syncManager.calls.Sync;
import pt.isa.mammut.fragments.job.JobsTestData;
import pt.isa.mammut.fragments.job.step1.PendingJobFixture;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Malfunction;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.stubs.api.ApiServer;
import pt.isa.mammut.stubs.logger.DataLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static pt.isa.mammut.fragments.job.JobsTestData.choose;
import static pt.isa.mammut.fragments.job.JobsTestData.click;
import static pt.isa.mammut.fragments.job.JobsTestData.dialog;
import static pt.isa.mammut.fragments.job.JobsTestData.menu;
import static pt.isa.mammut.fragments.job.JobsTestData.press;

/**
 * Step 6: a maintenance job finished with a malfunction, observations and two photos is closed for
 * the next sync; and one whole job, from the list to its finish, uploaded by that sync.
 */
@RunWith(RobolectricTestRunner.class)
public class FinishAndSyncTest {

    /** Takes two photos on the photos screen that the finish screen opens, then returns to it. */
    private static void takeTwoPhotos(ActivityController<JobsActivity> jobs, final Job job) throws Exception {
        JobsTestData.forgetFileProviderRoots();
        menu(jobs.get(), R.id.action_camera);
        // The photos screen is built from the intent the jobs screen started, so it receives the
        // same extras.
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class,
                shadowOf(jobs.get()).getNextStartedActivity()).setup().get();
        for (int n = 1; n <= 2; n++) {
            // The photos screen asks for the camera as it opens, so only the second photo needs
            // the take-photo menu item.
            if (n > 1) {
                shadowOf(photos).clickMenuItem(R.id.action_take_photo);
            }
            ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes a 64 by 48 PNG where the camera would have saved it: in the job's folder
            // under external storage, named by the last segment of the camera's output Uri.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(
                    Environment.getExternalStorageDirectory(), "Mammut/" + job.getApiId() + "/" + output.getLastPathSegment()));
            shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
            // A final copy of n for the lambda; the wait ends once the job lists that many photos,
            // so the second photo starts only after the first is stored.
            final int taken = n;
            ApiStandIn.await("photo " + n, () -> job.getPhotos().size() == taken);
        }
        photos.finish();
        // Pausing and resuming the jobs screen brings the finish screen back so it sees the new
        // photos.
        jobs.pause().resume();
        JobsTestData.idle();
    }

    /**
     * Picks the first malfunction, types the observations and finishes: the homepage opens in a
     * new task, which ends the jobs screen.
     */
    private static void finish(ActivityController<JobsActivity> jobs, String observations) {
        JobsActivity activity = jobs.get();
        click(activity, R.id.buttonAddMalfunction);
        // Picks the first entry of the malfunction list.
        choose(0);
        ((EditText) activity.findViewById(R.id.textBoxObs)).setText(observations);
        click(activity, R.id.buttonNext);
        press(DialogAction.POSITIVE);
        // The homepage must be the next activity started; the jobs controller is then taken down
        // by hand to match the screen that ended.
        assertEquals(HomepageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        jobs.pause().stop().destroy();
    }

    /** A maintenance job whose tank on channel 1 has read 55. */
    private static PendingJobFixture maintenanceJobWithATankRead() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        // A read value of 55 lets step 4 pass with no question, so toFinish needs no typed input.
        Device tank = f.device("TANK", 1, 1, 2, "", "");
        tank.setValueRead(55);
        tank.save();
        return f;
    }

    /** From the validation step through both material lists to the finish screen. */
    private static void toFinish(PendingJobFixture f) {
        f.toValidateSetup();
        // Three Nexts: validation, materials added and materials removed, leaving both material
        // lists empty.
        f.click(R.id.buttonNext);
        f.click(R.id.buttonNext);
        f.click(R.id.buttonNext);
        assertEquals(FinishJobFragment.class, f.current().getClass());
    }

    @Test
    public void finishedMaintenanceJobIsClosedForTheNextSync() throws Exception {
        PendingJobFixture f = maintenanceJobWithATankRead();
        // Only two of these are offered, as the list below has two entries; the one built with
        // true and false is left out.
        new Malfunction(7, "M_GSM", "GSM network problems", false, true).save();
        new Malfunction(2, "M_BAT", "Battery replacement", false, true).save();
        new Malfunction(3, "C_BOX", "Flooded pit", true, false).save();
        toFinish(f);

        // Photos are checked first: with none taken, Next asks for at least 2.
        f.click(R.id.buttonNext);
        assertEquals(f.activity.getResources().getQuantityString(R.plurals.finish_job_message_min_photos_required, 2, 2),
                PendingJobFixture.dialogText());
        takeTwoPhotos(f.controller, f.job);
        f.click(R.id.buttonNext);
        // With the photos taken, the missing malfunction is the next thing refused.
        assertEquals(f.string(R.string.finish_job_error_missing_malfunction), PendingJobFixture.dialogText());
        f.click(R.id.buttonAddMalfunction);
        assertEquals(2, dialog().getListView().getAdapter().getCount());
        dialog().dismiss();

        // The first list entry turns out to be M_BAT although M_GSM was saved first, so the list
        // is not in save order.
        finish(f.controller, "Battery swapped");

        Job closed = Job.findById(Job.class, f.job.getId());
        assertEquals(JobState.CLOSED, closed.getState());
        assertEquals(SyncState.NOT_SYNCED, closed.getSyncState());
        assertNotNull(closed.getDateClose());
        assertEquals("M_BAT", closed.getMalfunction().getCode());
        // The stored observations are the typed text, a newline, and a line naming the protocol
        // used.
        assertEquals("Battery swapped\n" + f.string(R.string.finish_job_protocol_used_observations, "ISA"),
                closed.getObservations());
    }

    @Test
    public void malfunctionWithNeitherCodeNorDescriptionLeavesTheOthersSelectable() {
        PendingJobFixture f = maintenanceJobWithATankRead();
        // An entry with neither code nor description is still listed, and listed first, so index 1
        // picks the described one.
        new Malfunction(8, null, null, false, true).save();
        new Malfunction(4, null, "Cable cut", false, true).save();
        toFinish(f);

        f.click(R.id.buttonAddMalfunction);
        choose(1); // the blank entry is listed first

        assertEquals("Cable cut", Job.findById(Job.class, f.job.getId()).getMalfunction().getDescription());
    }

    @Test
    public void wholeJobFromTheListToItsFinishIsUploadedByTheNextSync() throws Exception {
        ApiServer server = ApiStandIn.start();
        try {
            LoginActivity login = ApiStandIn.signIn("jsmith", "field-pass");
            ApiStandIn.await("the sign-in", login::isFinishing);
            final User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
            // The spaces never reach the SMS, which ends TEL:+351961234567 below.
            user.setPhoneNumber("+351 961 234 567");
            user.save();
            SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
            // The first sync is over once a last-sync time is set and no sync is running.
            ApiStandIn.await("the first sync", () -> user.getLastSync() != null && !Sync.ISSYNCING);

            ActivityController<JobsActivity> jobs = JobsTestData.open(JobHomepage.PENDING);
            JobsActivity a = jobs.get();
            ListView list = (ListView) a.findViewById(R.id.listJobs);
            int row = 0;
            // Scans the pending list for job 180814, which comes from the server, instead of
            // assuming its row.
            while (((Job) list.getAdapter().getItem(row)).getApiId() != 180814) {
                row++;
            }
            shadowOf(list).performItemClick(row);
            JobsTestData.idle();
            click(a, R.id.buttonStart);
            click(a, R.id.buttonProceed);
            click(a, R.id.buttonNext); // unit
            click(a, R.id.buttonNext); // tanks
            click(a, R.id.buttonNext); // other devices
            click(a, R.id.buttonSend);
            press(DialogAction.POSITIVE);
            // The logger number and SID in the expected SMS come from the synced job's data, not
            // from this test.
            DataLogger logger = new DataLogger("+351900000001", DataLogger.Protocol.ISA).level(1, 40).level(2, 55);
            assertEquals("ABCDI C1:1RC C2:1RW C3:- C4:- C5:- SID:22334455 SYS:+351900000001 TEL:+351961234567",
                    JobsTestData.toLogger(logger).getText());
            click(a, R.id.buttonNext); // set-up SMS
            ListView devices = (ListView) a.findViewById(R.id.listTank);
            // Reads 41 and 55 against the logger's 40 and 55; step 4 then moves on with no
            // question.
            for (int i = 0; i < 2; i++) {
                ((EditText) devices.getAdapter().getView(i, null, devices).findViewById(R.id.deviceReadValue))
                        .setText(i == 0 ? "41" : "55");
            }
            click(a, R.id.buttonNext); // validation
            click(a, R.id.buttonNext); // materials added
            click(a, R.id.buttonNext); // materials removed
            Job job = Job.findByApiId(180814);
            takeTwoPhotos(jobs, job);
            finish(jobs, "Sensor changed on channel 2");

            // Kept so the wait below can tell the second sync's time from the first.
            final String firstSync = user.getLastSync();
            shadowOf(sync).clickMenuItem(R.id.action_sync);
            ApiStandIn.await("the second sync", () -> !firstSync.equals(user.getLastSync()) && !Sync.ISSYNCING);

            // The server now holds the job as CLOSED with malfunction id 2 and both photos, and
            // locally the job is marked SYNCED.
            JsonObject there = server.job(180814);
            assertEquals("CLOSED", there.get("state").getAsString());
            assertEquals(2, there.getAsJsonObject("close").get("malFunctionId").getAsInt());
            assertEquals(2, server.photos(180814).size());
            assertEquals(SyncState.SYNCED, Job.findByApiId(180814).getSyncState());
        } finally {
            server.stop();
        }
    }
}
