/*
 * Event carrying an array of device types as its result; the constructor hands error and result to
 * BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.DeviceType;
import pt.isa.mammut.network.models.Error;

public class GetDeviceTypesEvent extends BaseEvent<DeviceType []> {

    public GetDeviceTypesEvent(final boolean mSuccess, final int code, final Error error, final DeviceType[] deviceTypes) {
        super(mSuccess, code, deviceTypes, error);
    }
}
