/*
 * Drives JobsActivity under Robolectric, opened as the homepage opens it, against five jobs saved
 * before each test, and checks the job lists, the filter, the details screen, the coordinate
 * editor, the GPS search loader, starting, cancelling and observations. Each test opens the
 * activity with open(), walks it by clicking views, menu items and dialog buttons through the
 * JobsTestData helpers, then reads the screen or reloads records from local storage. Those helpers
 * idle the main looper after each action, so posted work and fragment transactions have finished
 * before the next assertion. The GpsStatusLocationManager shadow lets the coordinates screen
 * register its GPS status listener.
 */
package pt.isa.mammut.fragments.job;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.photosManager.PhotosActivity;
import pt.isa.mammut.fragments.job.common.ChangeGpsFragment;
import pt.isa.mammut.fragments.job.common.ObservationsFragment;
import pt.isa.mammut.fragments.job.step1.UnitDetailsFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Coordinates;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Local;
import pt.isa.mammut.localstorage.models.Malfunction;
import pt.isa.mammut.localstorage.models.ObservationTemplate;
import pt.isa.mammut.localstorage.models.Photo;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.isa.mammut.fragments.job.JobsTestData.*;

/** The job screens driven through JobsActivity, as the homepage opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusLocationManager.class)
public class JobScreensTest {

    /**
     * The signed-in technician and the overdue job; beta is the only job whose site has
     * coordinates, so the details, navigation and coordinate tests all open it.
     */
    private User user;
    private Job beta;

    @Before
    public void setUp() {
        // Signing in comes first because every job below is saved against this user, and the lists
        // only show the user's own jobs.
        user = signIn();
        // Pending, saved out of date order: one due tomorrow, one undated, one overdue; one started;
        // one canceled awaiting sync.
        job(user, 12, "INSTALLATION", JobState.OPEN, SyncState.SYNCED, false, day(1), site("Zeta", null, null));
        // The pending jobs are saved in the order tomorrow, undated, overdue, so the list's order
        // cannot come from insertion order.
        job(user, 13, "INSTALLATION", JobState.OPEN, SyncState.SYNCED, false, null, site("Alpha", null, null));
        // day(-1) makes Beta overdue, which puts it first in the pending list and makes the
        // details show the warning icon.
        beta = job(user, 11, "MAINTENANCE", JobState.OPEN, SyncState.SYNCED, false, day(-1), site("Beta", 38.7, -9.1));
        // started=true keeps Gamma off the pending list and puts it on the started list.
        job(user, 14, "MAINTENANCE", JobState.OPEN, SyncState.SYNCED, true, day(0), site("Gamma", null, null));
        // A canceled job that is still NOT_SYNCED is expected on the closed list.
        job(user, 15, "MAINTENANCE", JobState.CANCELED, SyncState.NOT_SYNCED, false, day(0), site("Delta", null, null));
    }

    /**
     * Reads each adapter item's site name, so a list's order can be compared as text, for example
     * "[Beta, Zeta, Alpha]".
     */
    private static List<String> rows(JobsActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listJobs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Job) list.getAdapter().getItem(i)).getLocal().getName());
        }
        return names;
    }

    private static void tapRow(JobsActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listJobs);
        // Builds the row with the adapter and no reused view, then clicks it with the position
        // doubling as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Opens the pending list and the details of the overdue job (first row). */
    private JobsActivity openBeta() {
        JobsActivity activity = open(JobHomepage.PENDING).get();
        // Row 0 is Beta, because overdue jobs sort first.
        tapRow(activity, 0);
        return activity;
    }

    @Test
    public void listsTheUsersJobsOfTheChosenTypeByDueDate() {
        JobsActivity activity = open(JobHomepage.PENDING).get();
        assertEquals("Pending jobs", activity.getSupportActionBar().getTitle());
        // Expected order: overdue (Beta), then due tomorrow (Zeta), then the undated job (Alpha)
        // last. Gamma (started) and Delta (canceled) are left out.
        assertEquals("[Beta, Zeta, Alpha]", rows(activity).toString());
        // A row scrolled out and reused for the undated job keeps no due date.
        ListView list = (ListView) activity.findViewById(R.id.listJobs);
        // Beta's row is built fresh and has a due date. It is then handed back as the reused view
        // for Alpha at position 2, which has no date, so the adapter has to clear the field rather
        // than leave Beta's date in it.
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(((android.widget.TextView) row.findViewById(R.id.jobDueDate)).getText().toString().isEmpty());
        row = list.getAdapter().getView(2, row, list);
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.jobDueDate)).getText().toString());

        // Gamma is the only started job.
        assertEquals("[Gamma]", rows(open(JobHomepage.STARTED).get()).toString());

        JobsActivity closed = open(JobHomepage.CLOSED).get();
        assertEquals("[Delta]", rows(closed).toString());
        // Tapping a closed job leaves the list in front and shows a message instead of opening the
        // details.
        tapRow(closed, 0); // a closed job does not open
        assertTrue(closed.currentFragment instanceof ListJobFragment);
        assertEquals("This option is not available.", dialog().getContentView().getText().toString());
    }

    @Test
    public void filtersTheListByNameAndPeriod() {
        ActivityController<JobsActivity> controller = open(JobHomepage.PENDING);
        // Pausing and resuming first checks that filtering still works after the list was left and
        // shown again.
        controller.pause().resume(); // the list was left and came back
        JobsActivity activity = controller.get();
        menu(activity, R.id.action_sort_jobs);
        ((EditText) dialog().getCustomView().findViewById(R.id.editTextFilterText)).setText("eta");
        assertEquals("2 jobs available", ((android.widget.TextView) dialog().getCustomView().findViewById(R.id.textAvailableJobs)).getText().toString());
        ((android.widget.RadioGroup) dialog().getCustomView().findViewById(R.id.rgFilterPeriod)).check(1); // Delayed
        assertEquals("1 job available", ((android.widget.TextView) dialog().getCustomView().findViewById(R.id.textAvailableJobs)).getText().toString());
        press(DialogAction.POSITIVE);

        assertEquals("[Beta]", rows(activity).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearFilter).getVisibility());
        // The filter summary shows the name text followed by a comma.
        assertEquals("eta,", text(activity, R.id.textFilter));
        assertEquals("Delayed", text(activity, R.id.textFilterPeriod));
        // The filter is kept for the next time the list opens.
        assertEquals("[Beta]", rows(open(JobHomepage.PENDING).get()).toString());
    }

    @Test
    public void detailsShowTheSiteTheUnitsDevicesAndTheOverdueDate() {
        // The device type has to be saved before DeviceType.findByCode can find it below.
        new DeviceType(1, "TANK", "Tank").save();
        Unit unit = new Unit("+351912345678", null, null, null, null, null, null, null, null, true);
        beta.setUnit(unit);
        // The job is saved with its unit before the device is added to that unit.
        beta.save();
        unit.addDevice(new Device(null, "Tank 1", null, 1, null, null, null, null, null, null, null, null,
                null, DeviceType.findByCode("TANK"), true, null, null));
        JobsActivity activity = openBeta();
        assertEquals("Job details", activity.getSupportActionBar().getTitle());
        assertEquals("Beta", text(activity, R.id.jobName));
        // The address takes two lines: the street, then the postcode and the city, as site() saved
        // them.
        assertEquals("Rua Nova 1\n1000-001 Lisboa", text(activity, R.id.textAddress));
        assertEquals("+351210000000", text(activity, R.id.textPhone));
        // The responsible person's name is shown followed by a colon.
        assertEquals("Ana:", text(activity, R.id.textResponsible));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLocalCoordinates).getVisibility());
        assertTrue(text(activity, R.id.textLatitude).startsWith("38"));
        // Visible because Beta's due date was yesterday.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageWarning).getVisibility());
        // The job's stored text is "<b>Gate code</b> 1234"; the screen shows it without the tags.
        assertEquals("Gate code 1234", text(activity, R.id.editTextMoreInfo));
        ListView devices = (ListView) activity.findViewById(R.id.listDevicesDetails);
        // Builds the first device row directly from the adapter to read its name.
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Tank 1", ((android.widget.TextView) row.findViewById(R.id.textDeviceName)).getText().toString());
    }

    @Test
    public void tappingTheCoordinatesStartsNavigation() {
        JobsActivity activity = openBeta();
        click(activity, R.id.layoutLocalCoordinates);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Both coordinates are written with six decimals: 38.7 becomes "38.700000" and -9.1
        // becomes "-9.100000". The same pair appears as the query.
        assertEquals("geo:38.700000,-9.100000?q=38.700000,-9.100000", intent.getDataString());
    }

    @Test
    public void tappingThePhoneCallsTheSiteAfterConfirmation() {
        JobsActivity activity = openBeta();
        click(activity, R.id.textPhone);
        // The call needs confirmation first; the intent is only expected after the positive
        // button.
        assertEquals("Call the site at +351210000000?", dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:+351210000000", intent.getDataString());
    }

    @Test
    public void phoneMenuOffersToCallSupport() {
        JobsActivity activity = openBeta();
        menu(activity, R.id.action_phone);
        press(DialogAction.POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A dial intent rather than a direct call, to the number the positive button confirms.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:+351210000000", intent.getDataString());
    }

    @Test
    public void editedCoordinatesAreSavedOnLeavingAndBackStillWorks() {
        JobsActivity activity = openBeta();
        // Opens the coordinate editor for Beta, whose stored position is 38.7, -9.1.
        click(activity, R.id.coordinatesButton);
        assertTrue(activity.currentFragment instanceof ChangeGpsFragment);
        ((EditText) activity.findViewById(R.id.editLatitudeDeg)).setText("41");
        ((EditText) activity.findViewById(R.id.editLatitudeMin)).setText("9");
        ((EditText) activity.findViewById(R.id.editLatitudeSec)).setText("0");
        // 41° 9' 0" gives 41 + 9/60 = 41.15. South makes it negative, -41.15. The longitude fields
        // are left as loaded.
        activity.findViewById(R.id.rbSouth).performClick();

        activity.onBackPressed();
        idle();
        // Going back with unsaved edits shows a dialog; its positive button saves and then returns
        // to the details.
        press(DialogAction.POSITIVE); // save the unsaved changes

        // Reloads the site by id, so the check reads what was stored rather than the Local object
        // in memory.
        Coordinates gps = Local.findById(Local.class, beta.getLocal().getId()).getGpsCoordinates();
        assertEquals(-41.15, gps.getLatitude(), 1e-6);
        assertEquals(-9.1, gps.getLongitude(), 1e-3);
        assertTrue(activity.currentFragment instanceof JobDetailsFragment);

        // Back keeps following the screen in front: details, then the list.
        activity.onBackPressed();
        // A second back goes from the details to the list, so each back follows the fragment that
        // is currently in front.
        idle();
        assertTrue(activity.currentFragment instanceof ListJobFragment);
    }

    @Test
    public void aGpsFixFillsTheCoordinates() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The GPS provider has to be enabled for the search to start.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JobsActivity activity = openBeta();
        click(activity, R.id.coordinatesButton);

        menu(activity, R.id.action_get_current_location);
        // Confirming the dialog starts the location request that the simulated fix below answers.
        press(DialogAction.POSITIVE); // use the current location
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(8.25);
        // 40.5 becomes 40° 30' and 8.25 becomes 8° 15'. A positive longitude selects East.
        shadowOf(lm).simulateLocation(fix);
        idle();

        assertEquals("40", text(activity, R.id.editLatitudeDeg));
        assertEquals("30", text(activity, R.id.editLatitudeMin));
        assertEquals("8", text(activity, R.id.editLongitudeDeg));
        assertEquals("15", text(activity, R.id.editLongitudeMin));
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rbEast)).isChecked());
    }

    /** The GPS search loader that the activity has restored, and its countdown text. */
    private static android.widget.TextView loaderCounter(JobsActivity activity) {
        // The loader is a framework DialogFragment tagged "dialog", so it is looked up in the
        // framework fragment manager, not the support one.
        android.app.DialogFragment loader = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        return (android.widget.TextView) loader.getDialog().findViewById(R.id.textCounter);
    }

    private static void waitSeconds(int seconds) {
        // Advances the main looper's clock, running any posts delayed by up to that many seconds,
        // such as countdown ticks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    @Test
    public void aGpsSearchLoaderStopsItsCountdownWhenItIsDestroyedOrCancelled() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<JobsActivity> controller = open(JobHomepage.PENDING);
        tapRow(controller.get(), 0);
        click(controller.get(), R.id.coordinatesButton);
        menu(controller.get(), R.id.action_get_current_location);
        press(DialogAction.POSITIVE);

        // Recreating the activity while the search runs shows the loader again. Its counter must
        // keep changing.
        controller.recreate(); // the screen turns while searching: the loader is shown again
        idle();
        android.widget.TextView restored = loaderCounter(controller.get());
        String shown = restored.getText().toString();
        waitSeconds(3);
        assertNotEquals(shown, restored.getText().toString());
        controller.recreate(); // and turns again: that loader is destroyed
        idle();
        // After the second recreation, the earlier loader's counter view is kept. It must stay
        // frozen once that loader is destroyed.
        shown = restored.getText().toString();
        waitSeconds(3);
        assertEquals(shown, restored.getText().toString());

        android.widget.TextView last = loaderCounter(controller.get());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        shown = last.getText().toString();
        waitSeconds(130); // past the two minutes: no timeout is reported for the cancelled search
        assertEquals(shown, last.getText().toString());
        // The latest dialog is still an AlertDialog, so no other dialog, such as a timeout
        // message, was shown after the cancel.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }

    @Test
    public void proceedingStartsTheJob() {
        JobsActivity activity = openBeta();
        // Start opens the go/no-go screen with the job's name and the standard message.
        click(activity, R.id.buttonStart);
        assertEquals("Beta", text(activity, R.id.jobNameGnG));
        assertEquals(activity.getString(R.string.go_no_go_text), text(activity, R.id.messageGnG));

        click(activity, R.id.buttonProceed);
        assertTrue(activity.currentFragment instanceof UnitDetailsFragment);
        assertTrue(Job.findById(Job.class, beta.getId()).isStarted());
        // The started list now holds Gamma and Beta.
        assertEquals(2, user.getJobs(JobHomepage.STARTED).size());
    }

    @Test
    public void cancellingNeedsAPhotoAndAReasonAndLeavesTheJobToSync() {
        // One saved malfunction, so the reason list has a single entry at position 0.
        new Malfunction(9, "VDL", "Vandalismo", true, false).save();
        ActivityController<JobsActivity> controller = open(JobHomepage.PENDING);
        JobsActivity activity = controller.get();
        tapRow(activity, 0);
        click(activity, R.id.buttonStart);
        click(activity, R.id.buttonCancelGoOrNoGo);
        assertTrue(activity.currentFragment instanceof CancelJobFragment);

        click(activity, R.id.buttonCancel);
        // Cancelling without a photo is refused with this message.
        assertEquals("Take at least 1 photo.", dialog().getContentView().getText().toString());

        menu(activity, R.id.action_camera);
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals((long) beta.getId(), photos.getLongExtra(BundleKey.JOBID.toString(), -1));
        // The photos screen is opened for this job, with IS_CLOSE false because the photos are for
        // a cancellation.
        assertFalse(photos.getBooleanExtra(BundleKey.IS_CLOSE.toString(), true));
        beta.addPhoto(new Photo("p1.jpg", false, beta));
        // The photo is stored directly, and the pause and resume stand in for coming back from the
        // photos screen, so the cancel screen checks the photos again.
        controller.pause().resume(); // back from the photos screen
        idle();
        click(activity, R.id.buttonCancel);
        // With a photo present, the next requirement is a reason.
        assertEquals("Select the reason for cancelling the job.", dialog().getContentView().getText().toString());

        click(activity, R.id.buttonReason);
        choose(0);
        assertEquals("Vandalism", text(activity, R.id.buttonReason));
        ((EditText) activity.findViewById(R.id.textBoxObs)).setText("Site closed");
        click(activity, R.id.buttonCancel);
        // Confirms the cancellation dialog.
        press(DialogAction.POSITIVE);

        Job job = Job.findById(Job.class, beta.getId());
        assertEquals(JobState.CANCELED, job.getState());
        assertEquals(SyncState.NOT_SYNCED, job.getSyncState());
        assertEquals("Site closed", job.getObservations());
        assertEquals("VDL", job.getMalfunction().getCode());
        assertNotNull(job.getDateClose());
        // After cancelling, the homepage is the next activity started.
        assertEquals(HomepageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The closed list now holds Delta and Beta.
        assertEquals(2, user.getJobs(JobHomepage.CLOSED).size());
    }

    @Test
    public void observationsTakeTemplatesAndAreSavedOnLeaving() {
        new ObservationTemplate("Dog on site", user).save();
        beta.setObservations("Gate locked");
        beta.save();
        JobsActivity activity = openBeta();
        menu(activity, R.id.action_obs);
        assertTrue(activity.currentFragment instanceof ObservationsFragment);
        // The observations screen opens with the text already stored on the job.
        assertEquals("Gate locked", text(activity, R.id.textBoxObservation));

        menu(activity, R.id.action_add_observation);
        choose(0);
        // Choosing a template appends it on a new line and stores it right away, before the screen
        // is left.
        assertEquals("Gate locked\nDog on site", Job.findById(Job.class, beta.getId()).getObservations());

        ((EditText) activity.findViewById(R.id.textBoxObservation)).append(" twice");
        activity.onBackPressed();
        idle();
        assertTrue(activity.currentFragment instanceof JobDetailsFragment);
        // Text typed into the box is stored when back leaves the screen.
        assertEquals("Gate locked\nDog on site twice", Job.findById(Job.class, beta.getId()).getObservations());
    }
}
