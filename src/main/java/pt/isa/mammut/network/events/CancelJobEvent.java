/*
 * Event for a cancel-job reply that also carries the local Job list and the index given as
 * nextIndex, read back through getList and getActualListIndex.
 */
package pt.isa.mammut.network.events;

import java.util.List;

import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.network.models.CancelJob;
import pt.isa.mammut.network.models.Error;

public class CancelJobEvent extends BaseEvent<CancelJob> {

    public CancelJobEvent(final boolean mSuccess, final int mCode, final String reasonPhrase, final Error error, final CancelJob mResult, final List<Job> mJobsList, final int nextIndex) {
        super(mSuccess, mCode, reasonPhrase, mResult, error, mJobsList, nextIndex);
    }
}
