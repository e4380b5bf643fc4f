/*
 * Covers two screens that sign-in leads to. The first test puts a production API URL in
 * Preferences and on the SessionsManager, opens ChangeApiActivity from the login menu, checks how
 * its radio buttons fill the URL field, then saves the URL Preferences held at the start and signs
 * in with it. The second test opens SetPhoneNumberActivity three times for one saved user: a valid
 * number, an invalid one confirmed, and an empty one first declined, then accepted.
 */
package pt.isa.mammut.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetPhoneAndApiTest {
    @Rule
    public ApiStandIn api = new ApiStandIn();

    /**
     * Idles the main looper so a dialog posted by a click is shown, then returns the latest one;
     * two calls with nothing new shown in between return the same dialog.
     */
    private static MaterialDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theApiUrlIsChangedFromTheLoginScreenAndTheSignInUsesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The URL Preferences holds when the test starts; saving it back is what lets the sign-in
        // at the end finish.
        String standIn = new Preferences(app).getApiUrl();
        new Preferences(app).setApiUrl("http://production.example/api/v1");
        // The rest adapter gets the same URL, so Preferences and SessionsManager agree before the
        // screen opens.
        SessionsManager.getInstance().setRestAdapter("http://production.example/api/v1");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_change_api);
        ChangeApiActivity change = Robolectric.buildActivity(ChangeApiActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText url = (EditText) change.findViewById(R.id.apiUrl);
        assertEquals("http://production.example/api/v1", url.getText().toString());
        // Production is checked because the saved URL equals the production one.
        assertEquals(R.id.apiProduction, ((RadioGroup) change.findViewById(R.id.apiCheckboxes)).getCheckedRadioButtonId());
        change.findViewById(R.id.apiStaging).performClick();
        // Staging fills its own fixed URL; Other clears the field for typing.
        assertEquals("http://staging.example/api/v1", url.getText().toString());
        change.findViewById(R.id.apiOther).performClick();
        assertEquals("", url.getText().toString());

        url.setText(standIn);
        // Saving writes the field's text to Preferences and closes the screen.
        change.findViewById(R.id.buttonSave).performClick();
        assertTrue(change.isFinishing());
        assertEquals(standIn, new Preferences(app).getApiUrl());
        // ApiStandIn.signIn returns a new login screen that is signing in, and the test waits for
        // it to finish.
        LoginActivity again = ApiStandIn.signIn("jsmith", "field-pass");
        ApiStandIn.await("the sign-in", again::isFinishing);
    }

    @Test
    public void thePhoneNumberIsSavedWhenValidOrConfirmedOrSkipped() {
        User user = new User("jsmith", "John Smith", "jsmith@example.com", null);
        user.save();
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = user;

        // A valid number is saved in its international form, and the homepage comes next.
        SetPhoneNumberActivity screen = Robolectric.buildActivity(SetPhoneNumberActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.insertPhoneNumber)).setText("+351913000111");
        screen.findViewById(R.id.savePhoneNumber).performClick();
        // The number is stored in international format with spaces: +351913000111 becomes +351 913
        // 000 111.
        assertEquals("+351 913 000 111", User.findByUsername("jsmith").getPhoneNumber());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        // Both flags start the homepage in a fresh task, so Back cannot return to this screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(screen.isFinishing());

        // An invalid one is saved as typed only when confirmed.
        screen = Robolectric.buildActivity(SetPhoneNumberActivity.class).setup().get();
        // A new screen is filled with the number already stored.
        assertEquals("+351 913 000 111", ((EditText) screen.findViewById(R.id.insertPhoneNumber)).getText().toString());
        ((EditText) screen.findViewById(R.id.insertPhoneNumber)).setText("12");
        screen.findViewById(R.id.savePhoneNumber).performClick();
        // Two digits fail the check, so a dialog asks first; POSITIVE saves 12 exactly as typed.
        assertEquals("The phone number is not valid.", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("12", User.findByUsername("jsmith").getPhoneNumber());
        assertEquals(HomepageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // An empty one asks first; going on keeps the stored number.
        screen = Robolectric.buildActivity(SetPhoneNumberActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.insertPhoneNumber)).setText("");
        screen.findViewById(R.id.savePhoneNumber).performClick();
        assertEquals("No phone number is set. Go on without one?", dialog().getContentView().getText().toString());
        // NEGATIVE starts nothing, so another tap is needed to ask again.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.savePhoneNumber).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(HomepageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Going on with an empty field keeps the stored 12.
        assertEquals("12", User.findByUsername("jsmith").getPhoneNumber());
    }
}
