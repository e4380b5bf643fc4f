/*
 * Returns four tank types with ids 1 to 4, each named by a TankTypes constant's toString and with
 * a null third argument, in a new list per call.
 */
package pt.isa.mammut.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.localstorage.enums.TankTypes;
import pt.isa.mammut.network.models.TankType;

public abstract class MockTankTypes {

    public static List<TankType> getDummyTankTypes() {
        List<TankType> tankTypes = new ArrayList<>();
        tankTypes.add(new TankType(1 , TankTypes.AERIAL.toString(), null));
        tankTypes.add(new TankType(2 , TankTypes.UNDERGROUND.toString(), null));
        tankTypes.add(new TankType(3 , TankTypes.ROOFTOP.toString(), null));
        tankTypes.add(new TankType(4 , TankTypes.VERTICAL.toString(), null));

        return tankTypes;
    }
}
