/*
 * Event carrying an array of unit types as its result; the constructor hands error and result to
 * BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.UnitType;

public class GetUnitTypesEvent extends BaseEvent<UnitType []> {

    public GetUnitTypesEvent(final boolean mSuccess, final int mCode, final Error error, final UnitType[] mUnits) {
        super(mSuccess, mCode, mUnits, error);
    }
}
