/*
 * Event carrying an array of jobs as its result; the constructor hands error and result to
 * BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.Job;

public class GetJobsEvent extends BaseEvent<Job []> {

    public GetJobsEvent(final boolean mSuccess, final int mCode, final Error error, final Job[] mJobs) {
        super(mSuccess, mCode, mJobs, error);
    }
}
