package pt.isa.mammut.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.stubs.api.ApiServer;
import pt.isa.mammut.utils.Preferences;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the REST API stand-in (stubs/) on a free port of 127.0.0.1, with the app's API setting
 * pointed at it, as ChangeApiActivity would. Robolectric keeps the app's statics from test to test,
 * so the session singleton gets this test's preferences and no user is signed in.
 */
public class ApiStandIn extends ExternalResource {
    public ApiServer server;
    public String url;

    @Override
    protected void before() throws Throwable {
        server = new ApiServer(ApiServer.DEFAULT_DATA);
        url = "http://127.0.0.1:" + server.start(0) + "/api/v1";
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setApiUrl(url);
        Field field = SessionsManager.class.getDeclaredField("preferences");
        field.setAccessible(true);
        field.set(SessionsManager.getInstance(), preferences);
        SessionsManager.getInstance().setRestAdapter(url);
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = null;
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
