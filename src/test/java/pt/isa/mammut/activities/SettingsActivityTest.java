/*
 * Checks the settings screen of a signed-in user: sync frequency and its alarm, the network used
 * for syncing, the theme, the phone number checked on Back, logout, and the about screen. The
 * @Before method saves a user with a phone number, makes it the logged-in user and saves a session
 * with account, password and token, so each test starts signed in. Choices are made in
 * MaterialDialogs lists through choose, and dialogs are read only after the main looper is idled,
 * since they show only after it runs.
 */
package pt.isa.mammut.activities;

import android.accounts.Account;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.syncManager.service.SyncService;
import pt.isa.mammut.localstorage.models.SyncLog;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.AccountUtils;
import pt.isa.mammut.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public ApiStandIn api = new ApiStandIn();

    /**
     * Set before each test by signedIn.
     */
    private Context app;
    private User user;

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        user = new User("jsmith", "John Smith", "jsmith@example.com", null);
        user.setPhoneNumber("+351 912 345 678");
        user.save();
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = user;
        // Saves the account, username, password and token as the current session; the logout test
        // expects both this session and the account to be removed.
        SessionsManager.getInstance().saveAsCurrentSession(app, new Account("jsmith", AccountUtils.ACCOUNT_TYPE),
                null, "jsmith", "field-pass", "a-token");
    }

    /**
     * Idles the main looper so the dialog a click posted is shown, then returns the latest one.
     */
    private static MaterialDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the latest single-choice dialog, as a tap on it does. */
    private static void choose(int index) {
        ListView list = dialog().getListView();
        // performItemClick needs the item's view, so the adapter builds it; position and id are
        // both the index, and idling afterwards lets the choice's callback run before the
        // assertions.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingsActivity settings, int id) {
        // Each of these rows holds its title and its value on two lines, as in "Sync
        // frequency\nEvery hour".
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void theSyncFrequencyIsSavedAndTheNextSyncAlarmSetForIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Every hour is what a fresh set of preferences shows.
        assertEquals("Sync frequency\nEvery hour", text(settings, R.id.syncPeriod));

        settings.findViewById(R.id.syncPeriod).performClick();
        // Index 3 is "Every 4 hours", stored as a period of 4.
        choose(3);

        assertEquals(4, new Preferences(app).getAutoSyncPeriod());
        assertEquals("Sync frequency\nEvery 4 hours", text(settings, R.id.syncPeriod));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns the soonest alarm without removing it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm is set before now is read, so the gap lies just under the period: with 4 hours
        // as 14,400,000 ms, it must be above 14,340,000 and at most 14,400,000.
        long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 4 * 3600000L - 60000 && in <= 4 * 3600000L);
        // The alarm's PendingIntent starts SyncService.
        assertEquals(SyncService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theNetworkUsedToSyncIsSaved() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Wi-Fi only is the default.
        assertEquals("Network used to sync\nWi-Fi only", text(settings, R.id.syncNetwork));

        settings.findViewById(R.id.syncNetwork).performClick();
        // Index 1 turns Wi-Fi only off.
        choose(1);

        assertFalse(new Preferences(app).getAutoSyncWifiOnly());
        assertEquals("Network used to sync\nWi-Fi and mobile data", text(settings, R.id.syncNetwork));
    }

    @Test
    public void theThemeIsSavedAndTheAppRestartsWithIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.changeTheme).performClick();
        // Index 1 is the dark theme.
        choose(1);

        assertEquals(BaseActivity.getThemeMammutDark(), new Preferences(app).getTheme());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so no screen drawn with the old theme stays on the back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        // A homepage built from the restart intent has the saved theme.
        HomepageActivity homepage = Robolectric.buildActivity(HomepageActivity.class, restart).setup().get();
        assertEquals(BaseActivity.getThemeMammutDark(), homepage.getThemeSelected());
        // A new settings screen reads the saved theme into its label.
        assertEquals("Theme\nDark", text(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.changeTheme));
    }

    @Test
    public void thePhoneNumberIsCheckedWhenLeaving() {
        // A valid number is saved in its international form.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The stored number is shown as saved.
        assertEquals("+351 912 345 678", text(settings, R.id.editPhoneNumber));
        ((EditText) settings.findViewById(R.id.editPhoneNumber)).setText("+351913000111");
        // Back runs the check; a valid number is saved and the screen finishes at once.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals("+351 913 000 111", User.findByUsername("jsmith").getPhoneNumber());

        // An invalid one is saved as typed only when the technician insists.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.editPhoneNumber)).setText("12");
        // Invalid input keeps the screen open behind a dialog; POSITIVE saves it as typed and
        // finishes.
        settings.onBackPressed();
        assertEquals("The phone number is not valid.", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("12", User.findByUsername("jsmith").getPhoneNumber());

        // An empty one asks first, and going back keeps the screen open.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.editPhoneNumber)).setText("");
        settings.onBackPressed();
        // NEGATIVE keeps the screen; the second Back shows the dialog again.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(settings.isFinishing());
        // Unlike SetPhoneNumberActivity, going on with an empty field here saves the empty string.
        assertEquals("", User.findByUsername("jsmith").getPhoneNumber());
    }

    @Test
    public void logoutEndsTheSessionOnlyWhenOnline() {
        // Offline: a warning, and the session stays.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online half can put the active network back.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is the offline case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Log out jsmith", text(settings, R.id.buttonLogout));
        settings.findViewById(R.id.buttonLogout).performClick();
        assertEquals("You need an internet connection to log out.", dialog().getContentView().getText().toString());
        // After the warning the session is still saved.
        assertTrue(SessionsManager.getInstance().isSavedSessionExists(app));

        // Online: the session ends, the logout is logged and the sign-in screen comes back.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The same screen, now online.
        settings.findViewById(R.id.buttonLogout).performClick();
        assertFalse(SessionsManager.getInstance().isSavedSessionExists(app));
        // The AccountManager account is removed as well.
        assertNull(AccountUtils.getUserAccount(app, "jsmith"));
        // The check takes the last listed log as the one this logout wrote.
        List<SyncLog> logs = SyncLog.listAll(SyncLog.class);
        assertEquals("User jsmith logged out", logs.get(logs.size() - 1).getMessage());
        assertEquals("jsmith", logs.get(logs.size() - 1).getUser().getUsername());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The sign-in screen starts in a fresh task, so no signed-in screen stays on the back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
    }

    @Test
    public void aboutShowsTheVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The about item starts AboutActivity, which is then built from that same intent.
        shadowOf(settings).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.5.13", ((TextView) screen.findViewById(R.id.aboutVersion)).getText().toString());
    }
}
