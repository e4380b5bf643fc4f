/*
 * Event carrying an array of job types as its result; the constructor hands error and result to
 * BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.JobType;

public class GetJobTypesEvent extends BaseEvent<JobType[]> {

    public GetJobTypesEvent(final boolean mSuccess, final int mCode, final Error error, final JobType[] mData) {
        super(mSuccess, mCode, mData, error);
    }
}
