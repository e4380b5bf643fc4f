package pt.isa.mammut.fragments.job;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.telephony.SmsManager;
import org.robolectric.shadows.ShadowSmsManager;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Client;
import pt.isa.mammut.localstorage.models.Coordinates;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Local;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.stubs.logger.DataLogger;
import pt.isa.mammut.utils.AccountUtils;
import pt.isa.mammut.utils.Preferences;

import static org.robolectric.Shadows.shadowOf;

/**
 * Local records and screen helpers shared by the job screen tests: a signed-in technician, his
 * sites and jobs, JobsActivity opened as the homepage opens it, and the dialogs it shows.
 */
public final class JobsTestData {

    private JobsTestData() {}

    /** A saved user whose name is the preferences' logged user and who has synced once. */
    public static User signIn() {
        User user = new User("tech", "Technician", "tech@example.org", "2026-01-01T08:00:00");
        user.save();
        try {
            ApiStandIn.freshSession();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        new Preferences(RuntimeEnvironment.getApplication()).setUserName("tech");
        AccountUtils.setPasswordByUserName(RuntimeEnvironment.getApplication(), "tech", "secret");
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = user;
        return user;
    }

    /** FileProvider keeps its roots in a static cache, but each test has its own storage folder. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** ISO date (yyyy-MM-dd'T'HH:mm:ss) some days from today. */
    public static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd'T'10:00:00").format(c.getTime());
    }

    public static Local site(String name, Double lat, Double lon) {
        Client client = new Client("C1", "Gas Co", "PT");
        client.save();
        Coordinates gps = null;
        if (lat != null) {
            gps = new Coordinates(lon, lat, "Point");
            gps.save();
        }
        Local local = new Local(name, 7, "Rua Nova 1", "1000-001", "Lisboa", "+351210000000", null,
                gps, client, null, "Ana", null);
        local.save();
        return local;
    }

    public static Job job(User user, int apiId, String type, JobState state, SyncState syncState,
                          boolean started, String dateSchedule, Local local) {
        Job job = new Job(apiId, type, null, state, dateSchedule, null, null, "<b>Gate code</b> 1234",
                null, null, null, syncState, started, user, null, local, null);
        job.save();
        return job;
    }

    /** JobsActivity started as HomepageActivity.listJobs starts it, resumed and idle. */
    public static ActivityController<JobsActivity> open(JobHomepage type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobsActivity.class);
        intent.putExtra(BundleKey.JOBTYPE.toString(), type.ordinal());
        ActivityController<JobsActivity> controller = Robolectric.buildActivity(JobsActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void click(JobsActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void menu(JobsActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    /** Picks an item of the latest list dialog. */
    public static void choose(int position) {
        MaterialDialog d = dialog();
        View row = d.getListView().getAdapter().getView(position, null, d.getListView());
        d.onItemClick(d.getListView(), row, position, position);
        idle();
    }

    public static String text(JobsActivity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Hands the last SMS that the app sent to the logger, which answers it by incoming SMS; returns
     * what was sent (null when nothing was) and whom to.
     */
    public static ShadowSmsManager.TextSmsParams toLogger(DataLogger logger) {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        if (sent != null) {
            sms.clearLastSentTextMessageParams();
            logger.receive(RuntimeEnvironment.getApplication(), sent.getText());
            idle();
        }
        return sent;
    }
}
