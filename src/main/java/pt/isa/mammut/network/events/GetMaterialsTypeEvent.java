/*
 * Event carrying an array of material types as its result; the constructor hands error and result
 * to BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.MaterialType;

public class GetMaterialsTypeEvent extends BaseEvent<MaterialType[]> {

    public GetMaterialsTypeEvent(final boolean mSuccess, final int mCode, final Error error, final MaterialType[] mData) {
        super(mSuccess, mCode, mData, error);
    }
}
