/*
 * Event carrying an array of tank types as its result; the constructor hands error and result to
 * BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.TankType;

public class GetTankTypesEvent extends BaseEvent<TankType []> {

    public GetTankTypesEvent(final boolean mSuccess, final int code, final Error error, final TankType[] tankTypes) {
        super(mSuccess, code, tankTypes, error);
    }
}
