/*
 * Sets up, in its constructor, one open job on a client's site whose unit has a phone number, plus
 * the catalogue records the step screens look up. Tests then add devices with device() and walk
 * JobsActivity to a step with the to… methods, each of which first runs the one before it. Only
 * those methods assign activity and controller, so the screen helpers (click, text, menu, back,
 * row, scanned, string) need one of them to run first. The static dialog helpers read
 * Robolectric's latest dialog. Every action except type() ends by idling the main looper.
 */
package pt.isa.mammut.fragments.job.step1;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.ScanQrCodeActivity;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Client;
import pt.isa.mammut.localstorage.models.ClientMaterial;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Local;
import pt.isa.mammut.localstorage.models.Material;
import pt.isa.mammut.localstorage.models.SensorType;
import pt.isa.mammut.localstorage.models.TankType;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.UnitType;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local records and screen steps for the tests of the job's steps: a signed-in technician with
 * one job on a client's site, the synced catalogue (device, sensor and tank types, materials and
 * the client's materials), and JobsActivity opened as the homepage opens it and walked to a step
 * as the technician walks.
 */
public class PendingJobFixture {
    /**
     * Reference codes of the saved materials. NOT_CLIENTS_ERP is the only one with no
     * ClientMaterial link to client C1, and DISABLED_ERP the only one built with its first flag
     * false.
     */
    public static final String UNIT_ERP = "ERPUNIT01";
    public static final String NEW_UNIT_ERP = "ERPUNIT02";
    public static final String RTU_ERP = "ERPRTU001";
    public static final String DISPLAY_ERP = "ERPDSP001";
    public static final String NOT_CLIENTS_ERP = "ERPOTHER1";
    public static final String DISABLED_ERP = "ERPOFF001";
    public static final String IMEI = "356938035643809";

    /**
     * job and unit are fixed by the constructor; activity and controller stay null until a walk
     * method runs.
     */
    public final Job job;
    public final Unit unit;
    public JobsActivity activity;
    public ActivityController<JobsActivity> controller;

    /** A pending job of the given type ("INSTALLATION" or "MAINTENANCE") whose unit has a phone. */
    public PendingJobFixture(String jobType) {
        User user = new User("tech", "Technician", "tech@example.org", "2026-01-01T08:00:00");
        user.save();
        // The screens read the logged user from this static field.
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = user;

        Client client = new Client("C1", "Gas Co", "PT");
        client.save();
        // A second client, with no site and no materials.
        new Client("C2", "Other Co", "PT").save();
        Local local = new Local("Depot", 7, "Rua Nova 1", "1000-001", "Lisboa", "+351210000000", null,
                null, client, null, "Ana", null);
        local.save();

        // device() finds these types by code (TANK, DISPLAY, METER), sensor types by api id (2 or
        // 102) and always tank type 1.
        new DeviceType(1, "TANK", "Tank").save();
        new DeviceType(2, "DISPLAY", "Display").save();
        new DeviceType(3, "METER", "Meter").save();
        new SensorType(2, "R", 1, "Rochester Junior", false, "CR", true, 0, 100).save();
        new SensorType(102, "R", 1, "Radio Rochester Junior", true, "WR", true, 0, 100).save();
        new TankType(1, "AERIAL", "Aerial").save();

        for (Material m : new Material[]{
                new Material(10, UNIT_ERP, "Logger GSM", 1, true, true, true),
                new Material(11, NEW_UNIT_ERP, "Logger GSM 2", 1, true, true, false),
                new Material(20, RTU_ERP, "Radio RTU", 2, true, true, false),
                new Material(30, DISPLAY_ERP, "Radio display", 3, true, true, false),
                new Material(40, DISABLED_ERP, "Old logger", 1, false, true, false)}) {
            m.save();
            // Every material in this array is linked to client C1.
            new ClientMaterial(m, client).save();
        }
        new Material(50, NOT_CLIENTS_ERP, "Foreign part", 2, true, true, false).save();
        // The numbers 10 and 11 are the api ids of the UNIT_ERP and NEW_UNIT_ERP materials.
        new UnitType(1, "Logger", 10, true).save();
        new UnitType(2, "Logger 2", 11, true).save();

        unit = new Unit("+351912345678", null, null, null, null, null, null, null, null, true);
        job = new Job(101, jobType, null, JobState.OPEN, null, null, null, null, null, null, null,
                SyncState.SYNCED, false, user, null, local, null);
        // The unit is attached before the job is saved, so the saved job points at it.
        job.setUnit(unit);
        job.save();
    }

    public Device device(String typeCode, int channel, Integer entry, int sensorApiId, String reference,
                         String serial) {
        // Only TANK devices get a sensor type. Only METER devices get the two trailing values, 1
        // and 10. For example, device("TANK", 1, null, 2, r, s) yields "Device 1" with sensor type
        // api id 2.
        Device d = new Device(null, "Device " + channel, null, channel, entry, reference, serial, null, 55, 500,
                TankType.findByApiId(1), typeCode.equals("TANK") ? SensorType.findByApiId(sensorApiId) : null,
                null, DeviceType.findByCode(typeCode), true, typeCode.equals("METER") ? 1f : null,
                typeCode.equals("METER") ? 10f : null);
        unit.addDevice(d);
        return d;
    }

    /** Homepage → pending jobs → the job's row → start → proceed: the unit details (step 1). */
    public JobsActivity toUnitDetails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobsActivity.class);
        intent.putExtra(BundleKey.JOBTYPE.toString(), JobHomepage.PENDING.ordinal());
        controller = Robolectric.buildActivity(JobsActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // Row 0 is this job, the only one saved.
        shadowOf((ListView) activity.findViewById(R.id.listJobs)).performItemClick(0);
        idle();
        click(R.id.buttonStart);
        click(R.id.buttonProceed);
        // Asserts the exact class, so a subclass or another step in front fails here.
        assertEquals(UnitDetailsFragment.class, current().getClass());
        return activity;
    }

    /** Step 1 of a maintenance job (its unit has a valid phone) → next: the tanks list (step 2). */
    public JobsActivity toTanks() {
        toUnitDetails();
        // Next from the unit details leads to the tanks list only when the unit's phone is valid.
        click(R.id.buttonNext);
        return activity;
    }

    /** The tanks list → next: the other devices list. */
    public JobsActivity toOtherDevices() {
        toTanks();
        click(R.id.buttonNext);
        return activity;
    }

    /**
     * The set-up SMS already answered (the unit holds the logger's readings) → next: the set-up
     * check (step 4).
     */
    public JobsActivity toValidateSetup() {
        unit.setBatteryLevel(3.6f);
        unit.setNetworkSignalQuality(18f);
        unit.setMemoryState(true);
        unit.setProtocol("I");
        // The readings are stored before the walk, so the set-up check finds them.
        unit.save();
        toOtherDevices();
        click(R.id.buttonNext);
        // From the other devices list, two presses of Next reach the set-up check.
        click(R.id.buttonNext);
        return activity;
    }

    public Fragment current() {
        // The step currently shown in the activity's main container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    public void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public void back() {
        activity.onBackPressed();
        idle();
    }

    public void row(int listId, int position) {
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(position);
        idle();
    }

    /** Answers the scanner that the current screen started with the raw text of a QR code. */
    public void scanned(String qrText) {
        // Takes, and so consumes, the next activity started for a result. It must be the scanner,
        // which the current screen has to have started beforehand.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());
        // Delivers RESULT_OK with the QR text under the "QRCODE" extra.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("QRCODE", qrText));
        idle();
    }

    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static String dialogText() {
        return dialog().getContentView().getText().toString();
    }

    public static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    public String string(int id, Object... args) {
        // Formats a string resource with the given arguments, so expected messages match the
        // screen's wording.
        return activity.getString(id, args);
    }
}
