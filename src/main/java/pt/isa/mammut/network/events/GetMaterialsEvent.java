/*
 * Event carrying an array of materials as its result; the constructor hands error and result to
 * BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.Material;

public class GetMaterialsEvent extends BaseEvent<Material []> {

    public GetMaterialsEvent(final boolean mSuccess, final int mCode, final Error error, final Material [] mData) {
        super(mSuccess, mCode, mData, error);
    }
}
