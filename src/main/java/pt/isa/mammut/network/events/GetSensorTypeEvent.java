/*
 * Event carrying an array of sensor types as its result; the constructor hands error and result to
 * BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.SensorType;

public class GetSensorTypeEvent extends BaseEvent<SensorType[]> {

    public GetSensorTypeEvent(final boolean mSuccess, final int mCode, final Error error, final SensorType[] mData) {
        super(mSuccess, mCode, mData, error);
    }
}
