package pt.isa.mammut.activities.syncManager;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.ApiStandIn;
import pt.isa.mammut.activities.LoginActivity;
import pt.isa.mammut.activities.syncManager.calls.Sync;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.managers.authentication.SessionsManager;

import static pt.isa.mammut.activities.ApiStandIn.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class ScratchCSyncTest {
    @Rule
    public ApiStandIn api = new ApiStandIn();

    @Test
    public void manualSync() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUsername)).setText("jsmith");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("field-pass");
        login.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> SessionsManager.LOCAL_STORAGE_LOGGED_USER != null);

        final SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        waitUntil(() -> SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync() != null && !Sync.ISSYNCING);
        ListView list = (ListView) sync.findViewById(R.id.syncLog);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println("LOG: " + list.getAdapter().getItem(i));
        System.out.println("JOBS: " + Job.listAll(Job.class).size());
        // second sync: no orphans
        sync.findViewById(R.id.syncLog);
        System.out.println("UNITS: " + pt.isa.mammut.localstorage.models.Unit.listAll(pt.isa.mammut.localstorage.models.Unit.class).size()
            + " LOCALS: " + pt.isa.mammut.localstorage.models.Local.listAll(pt.isa.mammut.localstorage.models.Local.class).size());
        SessionsManager.LOCAL_STORAGE_LOGGED_USER.setLastSync(null);
        final SyncActivity sync2 = Robolectric.buildActivity(SyncActivity.class).setup().get();
        waitUntil(() -> SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync() != null && !Sync.ISSYNCING);
        System.out.println("UNITS: " + pt.isa.mammut.localstorage.models.Unit.listAll(pt.isa.mammut.localstorage.models.Unit.class).size()
            + " LOCALS: " + pt.isa.mammut.localstorage.models.Local.listAll(pt.isa.mammut.localstorage.models.Local.class).size()
            + " JOBS: " + Job.listAll(Job.class).size());
    }
}
