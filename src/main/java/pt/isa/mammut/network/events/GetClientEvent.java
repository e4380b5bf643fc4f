/*
 * Event carrying one network Client result together with a list of locally stored Client models
 * and the index given as nextIndex, plus a reason phrase.
 */
package pt.isa.mammut.network.events;

import java.util.List;

import pt.isa.mammut.network.models.Client;
import pt.isa.mammut.network.models.Error;

public class GetClientEvent extends BaseEvent<Client> {

    public GetClientEvent(final boolean mSuccess, final int mCode, final String reasonPhrase, final Error error, final Client mResult, final List<pt.isa.mammut.localstorage.models.Client> mClient, final int nextIndex) {
        super(mSuccess, mCode, reasonPhrase, mResult, error, mClient, nextIndex);

    }

}
