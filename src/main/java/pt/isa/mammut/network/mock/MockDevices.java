/*
 * Returns a new list of hard-coded Device objects chosen by an id. Ids 1 to 11 each map to a fixed
 * set: most give one device, id 2 gives two, id 4 gives four and id 3 gives none, while any other
 * id gets a single default device. A fresh list is built on every call, so nothing is shared
 * between callers.
 */
package pt.isa.mammut.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.network.models.Device;

public abstract class MockDevices {

    public static List<Device> getDummyDevices(final int id) {

        List<Device> devices = new ArrayList<>();

        // Each case only adds to the list; the break keeps a case from falling through and also
        // appending the devices of the next case.
        switch (id) {
            case 1:
                devices.add(new Device(15560, "5136690003",1, 2500, 1, 1, null, 2,null,null,1,null,null,"fabric name"));
                break;
            case 2:
                devices.add(new Device(6998, "DISPLAYABC", null, null, 1, 24564, "123568789", 1, null, null, 2, null, null, null));
                // The casts turn the int and double literals into float values for the later
                // numeric arguments; the display device above passes null in those same positions.
                devices.add(new Device(1000002, "METERAC1",null, null, 2, 3564, "123568789", 1, null, null, 2, (float) 1, (float) 1233.23, "model23"));
                break;
            // Id 3 adds nothing, so the caller gets an empty list rather than null.
            case 3:
                break;
            // Id 4 yields four entries in insertion order, mixing devices that pass null as the
            // seventh argument with ones that pass a string there.
            case 4:
                devices.add(new Device(6995, "Tank1", 1, 1, 1, 1, null, 2, null, null, 1, null, null,null));
                devices.add(new Device(40050, "123", 1, 1, 2, 1, null, 11, null, null, 1, null, null, null));
                devices.add(new Device(6197, "Display device 2", null, null, 3, 24564, "123568789", 1, null, null, 2, null, null, null));
                devices.add(new Device(1000001, "Meter device ", null, null, 4, 4, "123568339", 1, null, null, 3, (float) 0.1, null, "model1232"));
                break;
            case 5:
                devices.add(new Device(37076, "CTORRALMBG", 3, 20001, 1, 1, null, 3, null, null, 1, null, null,null));
                break;
            case 6:
                devices.add(new Device(40288, "1", 2, 2000, 1, 1, null, 2, null, null, 1, null, null,null));
                break;
            case 7:
                devices.add(new Device(41751, "1", 1, 575, 1, 1, null, 2, null, null, 1, null, null,null));
                break;
            case 8:
                devices.add(new Device(41845, "1", 1, 1000, 1, 1, null, 2, null, null, 1, null, null,null));
                break;
            case 9:
                devices.add(new Device(11866, "AVEIRFORCR", 1, 7480, 1, 1, null, 2, null, null, 1, null, null,null));
                break;
            case 10:
                devices.add(new Device(42437, "10463", 1, 1750, 1, 1, null, 21, null, null, 1, null, null,null));
                break;
            case 11:
                devices.add(new Device(26429, "21746", 1, 1500, 1, 1, null, 118, null, null, 1, null, null,null));
                break;
            // Any id outside 1 to 11, including 0 and negatives, lands here; this device shares
            // its first two arguments with case 1 but differs in several later ones.
            default:
                devices.add(new Device(15560, "5136690003", 1, 2500, 1, 24813, null, 41, null, null, 1, null, null,null));
                break;
        }

        return devices;
    }

}
