/*
 * Event carrying an array of malfunctions as its result; the constructor hands error and result to
 * BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.MalFunction;

public class GetMalfunctionsEvent extends BaseEvent<MalFunction[]> {

    public GetMalfunctionsEvent(final boolean mSuccess, final int mCode, final Error error, final MalFunction[] mData) {
        super(mSuccess, mCode, mData, error);
    }
}
