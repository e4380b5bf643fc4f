/*
 * Gives queued jobs a three-step lifecycle: onRun posts onPreRunning to the main thread, calls
 * doBackgroundJob on the queue's worker thread, then posts onJobPostResult with that result back
 * to the main thread. Both posts go through one static Handler on the main looper, so the pre-run
 * callback is queued ahead of the result callback. Subclasses supply those three abstract steps.
 */
package pt.isa.mammut.network.requests;

import android.os.Handler;
import android.os.Looper;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.BaseEvent;
import pt.isa.mammut.network.services.MammutService;

public abstract class BaseBackGroundJob<T> extends Job {
    static final Handler sHandler = new Handler(Looper.getMainLooper());
    public static int PRIORITY_LOW = 0;
    public static int PRIORITY_NORMAL = 1;
    public static int PRIORITY_HIGH = 2;
    protected final MammutService sService;
    private boolean isCancelled = false;

    public BaseBackGroundJob(Params params) {
        super(params);
        // Read once here, so a job keeps the service it was built with even if the session's
        // service changes later.
        sService = SessionsManager.getInstance().getMammutService();
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    protected void onCancel() {
        isCancelled = true;
    }

    @Override
    public void onRun() throws Throwable {
        sHandler.post(new OnPreRunning(this));
        // If this throws, no result is posted and the exception goes back to the job queue, which
        // then consults shouldReRunOnThrowable.
        T object = doBackgroundJob();
        sHandler.post(new OnPostRunning<>(object, this));
    }

    public void postEvent(BaseEvent event) {
        SessionsManager.getInstance().getEventBus().post(event);
    }

    protected boolean canPostResult() {
        return true;
    }

    public abstract T doBackgroundJob() throws IOException;

    public abstract void onJobPostResult(T result);

    public abstract void onPreRunning();

    static class OnPostRunning<T> implements Runnable {
        volatile T object;
        volatile BaseBackGroundJob<T> job;

        public OnPostRunning(T object, BaseBackGroundJob<T> job) {
            this.object = object;
            this.job = job;
        }

        @Override
        public void run() {
            job.onJobPostResult(object);
        }
    }

    private static class OnPreRunning implements Runnable {
        volatile BaseBackGroundJob job;

        public OnPreRunning(BaseBackGroundJob job) {
            this.job = job;
        }

        @Override
        public void run() {
            job.onPreRunning();
        }
    }
}
