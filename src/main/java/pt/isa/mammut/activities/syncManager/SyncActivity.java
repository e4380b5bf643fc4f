package pt.isa.mammut.activities.syncManager;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.syncManager.calls.SubscribedEvents;
import pt.isa.mammut.activities.syncManager.calls.Sync;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Photo;
import pt.isa.mammut.localstorage.models.SyncLog;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Utils;

/**
 * The manual sync screen: it runs a sync when opened (or from its menu) and shows the sync log
 * lines as they come, errors in red.
 */
public class SyncActivity extends BaseActivity {

    // Set while the screen is shown: the sync steps log to it and take it as their context
    public static SyncActivity context = null;

    private ArrayAdapter<CharSequence> mLogAdapter;
    private View mSyncRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        checkUserLogged();
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSyncRunning = findViewById(R.id.syncRunning);
        mLogAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<CharSequence>());
        ((ListView) findViewById(R.id.syncLog)).setAdapter(mLogAdapter);

        context = this;
        showLastLogs();
        if (savedInstanceState == null)
            startSync();
        else
            refreshState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        context = this;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // lines logged while the screen was hidden are in the log table
        showLastLogs();
    }

    @Override
    protected void onStop() {
        if (context == this)
            context = null;
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_sync).setEnabled(mSyncRunning.getVisibility() != View.VISIBLE);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sync) {
            startSync();
            return true;
        }
        finish();
        return true;
    }

    /**
     * Starts a sync unless one is running, no user is signed in or there is no connection.
     */
    private void startSync() {
        if (Sync.ISSYNCING || SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            refreshState();
            return;
        }
        if (!Utils.isInternetAvailable(this)) {
            showPopupWarningMessage(this, getString(R.string.warning_title), getString(R.string.sync_no_connectivity));
            return;
        }
        // The sync steps get their answers through these bus subscriptions
        if (SubscribedEvents.instance == null) {
            new SubscribedEvents();
            SubscribedEvents.register();
        }
        mLogAdapter.clear();
        mSyncRunning.setVisibility(View.VISIBLE);
        supportInvalidateOptionsMenu();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Sync.start();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshState();
                    }
                });
            }
        }).start();
    }

    private void refreshState() {
        mSyncRunning.setVisibility(Sync.ISSYNCING ? View.VISIBLE : View.GONE);
        supportInvalidateOptionsMenu();
    }

    private void showLastLogs() {
        mLogAdapter.clear();
        User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if (user == null || user.getId() == null)
            return;
        List<SyncLog> logs = SyncLog.getLastLogs(user.getId());
        Collections.sort(logs, new Comparator<SyncLog>() {
            @Override
            public int compare(SyncLog l1, SyncLog l2) {
                return l1.getTime() < l2.getTime() ? -1 : (l1.getTime() == l2.getTime() ? 0 : 1);
            }
        });
        for (SyncLog log : logs)
            mLogAdapter.add(log.getMessage());
    }

    private void addLine(String message, boolean isError) {
        SpannableString line = new SpannableString(message);
        if (isError)
            line.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sync_log_error)), 0, line.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLogAdapter.add(line);
    }

    /**
     * Shows a sync log line (the sync steps save it themselves); isError marks it in red.
     * Called from the sync threads, and does nothing when the screen is not shown.
     */
    public static void addSyncMsg(final String message, final boolean isError) {
        final SyncActivity activity = context;
        if (activity == null || message == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.addLine(message, isError);
            }
        });
    }

    /**
     * The end of a sync while the screen is shown: the finish line, the user's last sync time and
     * the synced-job check, as Sync does without the screen; then the screen shows it is done.
     */
    public static synchronized void finishSync() {
        final SyncActivity activity = context;
        Context ctx = activity != null ? activity : MammutApp.getInstance().getContext();
        User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        long nowUtc = System.currentTimeMillis();

        String msg = String.format(ctx.getString(R.string.sync_finish_msg), Utils.parseTimestampToStringDay(nowUtc, DateFormat.SHORT));
        new SyncLog(nowUtc, msg, user, true).save();
        addSyncMsg(msg, false);
        if (user != null) {
            user.setLastSync(String.valueOf(nowUtc));
            user.save();
        }
        checkSyncedJobs();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sync clears its running flag just after this returns
                    activity.mSyncRunning.setVisibility(View.GONE);
                    activity.supportInvalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * A closed or cancelled job whose data is sent and that has no photo left to send is synced:
     * it leaves the list of jobs waiting for a sync.
     */
    public static synchronized void checkSyncedJobs() {
        User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if (user == null || user.getId() == null)
            return;
        for (Job job : user.getJobs(JobHomepage.CLOSED)) {
            if (job.getSyncState() != SyncState.PHOTOS_NOT_SYNCED)
                continue;
            boolean photosSynced = true;
            for (Photo photo : job.getPhotos()) {
                if (!photo.isSynced()) {
                    photosSynced = false;
                    break;
                }
            }
            if (photosSynced) {
                job.setSyncState(SyncState.SYNCED);
                job.save();
            }
        }
    }
}
