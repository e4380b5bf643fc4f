/*
 * Event carrying an array of clients as its result; error and result reach BaseEvent in swapped
 * order, with no list or index.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Client;
import pt.isa.mammut.network.models.Error;

public class GetClientsEvent extends BaseEvent<Client []> {

    public GetClientsEvent(final boolean mSuccess, final int code, final Error error, final Client[] clients) {
        super(mSuccess, code, clients, error);
    }
}
