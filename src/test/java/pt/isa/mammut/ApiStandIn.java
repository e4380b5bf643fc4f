package pt.isa.mammut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.LoginActivity;
import pt.isa.mammut.activities.syncManager.SyncActivity;
import pt.isa.mammut.activities.syncManager.service.SyncService;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.stubs.api.ApiServer;
import pt.isa.mammut.utils.Preferences;

/**
 * For the tests that talk to the REST API stand-in (stubs/): starts it on a free local port and
 * points the app's API setting at it, signs in on the login screen, and waits for the job queue and
 * bus threads while running the main looper. As a test rule, it runs for each test.
 */
public class ApiStandIn extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Exception {
        server = start();
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each test is a fresh app, but Robolectric keeps the process-wide session manager between
     * tests: binds it to this app's preferences, with nobody signed in.
     */
    public static void freshSession() throws ReflectiveOperationException {
        Field preferences = SessionsManager.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(SessionsManager.getInstance(), new Preferences(RuntimeEnvironment.getApplication()));
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = null;
        // The same goes for the screens and the service that the sync reports to.
        HomepageActivity.context = null;
        SyncActivity.context = null;
        SyncService.context = null;
    }

    /** Starts the stand-in and sets the API URL as the Change API screen does. */
    public static ApiServer start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        freshSession();
        ApiServer server = new ApiServer(ApiServer.DEFAULT_DATA);
        String url = "http://127.0.0.1:" + server.start(0) + "/api/v1";
        new Preferences(app).setApiUrl(url);
        SessionsManager.getInstance().setRestAdapter(url);
        return server;
    }

    /** Opens the login screen and signs in with these credentials. */
    public static LoginActivity signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUsername)).setText(username);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** Waits up to 30 s for the condition, running what the other threads post to the main looper. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
