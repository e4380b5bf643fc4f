/*
 * Event carrying a single Job result; the constructor hands error and result to BaseEvent in
 * swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.Job;

public class GetJobEvent extends BaseEvent<Job> {

    public GetJobEvent(final boolean mSuccess, final int mCode, final Error error, final Job mResult) {
        super(mSuccess, mCode, mResult, error);
    }
}
