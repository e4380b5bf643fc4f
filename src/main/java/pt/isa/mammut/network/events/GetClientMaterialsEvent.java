/*
 * Event carrying a Material array as its result, together with the locally stored Client list, the
 * index given as nextIndex and the reason phrase.
 */
package pt.isa.mammut.network.events;

import java.util.List;

import pt.isa.mammut.localstorage.models.Client;
import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.Material;

public class GetClientMaterialsEvent extends BaseEvent<Material []> {

    public GetClientMaterialsEvent(final boolean mSuccess, final int mCode, final String reasonPhrase, final Error error, final Material [] mResult, final List<Client> clients, final int nextIndex) {
        super(mSuccess, mCode, reasonPhrase, mResult, error, clients, nextIndex);

    }

}
