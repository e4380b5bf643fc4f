/*
 * Builds a new list of three fixed device types on every call, each with an id from 1 to 3, a name
 * taken from the DeviceTypes enum and a short description.
 */
package pt.isa.mammut.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.network.models.DeviceType;

public abstract class MockDeviceTypes {

    public static List<DeviceType> getDummyDeviceTypes() {
        List<DeviceType> deviceTypes = new ArrayList<>();

        // Entries are added in id order, so position 0 holds id 1, the tank type.
        deviceTypes.add(new DeviceType(1, DeviceTypes.TANK.toString(), "Tank device"));
        deviceTypes.add(new DeviceType(2, DeviceTypes.DISPLAY.toString(), "Display device"));
        deviceTypes.add(new DeviceType(3, DeviceTypes.METER.toString(), "Meter device"));

        return deviceTypes;
    }

}
