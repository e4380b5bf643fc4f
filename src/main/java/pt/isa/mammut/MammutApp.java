package pt.isa.mammut;

import android.content.Context;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;
import com.path.android.jobqueue.JobManager;

/**
 * The application: SugarApp opens the local database, and this class holds the job queue that runs
 * the network requests and the analytics tracker.
 */
public class MammutApp extends SugarApp {

    private static MammutApp instance;
    private static JobManager jobManager;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        jobManager = new JobManager(this);
        // androidbootstrap 2.x draws its icons ({fa-...}) only once their fonts are registered.
        TypefaceProvider.registerDefaultIconSets();
    }

    public static MammutApp getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public static JobManager getJobManager() {
        return jobManager;
    }

    public synchronized Tracker getTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        return mTracker;
    }
}
