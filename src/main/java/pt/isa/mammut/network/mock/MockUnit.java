/*
 * Builds fixed Unit records by integer key, each with the devices MockDevices returns for the same
 * key, so units and their devices stay paired by number. Each call constructs a new Unit, and
 * unknown keys fall to a default record.
 */
package pt.isa.mammut.network.mock;

import pt.isa.mammut.network.models.Unit;

/**
 * Abstract and static-only, so it is used without instantiation.
 */
public abstract class MockUnit {

    /**
     * Keys 1 to 11 have their own cases; any other value uses the default but still passes that
     * value to MockDevices, so the devices for keys such as 0 or 12 are whatever MockDevices
     * returns for them. The second argument is 0 and the fifth and sixth are null in every case.
     */
    public static Unit getDummyUnit(int i) {
        switch(i) {
            // Cases 1 to 4 leave the third argument null and are the only ones whose last string
            // is not "3004R".
            case 1:
                return new Unit (
                            "+351(96)0000000",
                            0,
                            null,
                            null,
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "2407G");
            // The fourth argument is a 15-digit string here and in cases 4, 9, 11 and the default,
            // and null everywhere else except case 6.
            case 2:
                return new Unit (
                            "+351(91)00000000000",
                            0,
                            null,
                            "356285000010816",
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "3004R");
            case 3:
                return new Unit (
                            "+351(91)00000000000",
                            0,
                            null,
                            null,
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "1002A");
            case 4:
                return new Unit (
                            "+351900000001",
                            0,
                            null,
                            "356285000010815",
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "1002B");
            // From case 5 on, the third argument is a number (161, 160, 158, 112 or 0); alongside
            // the nulls above, this shows the parameter takes a boxed value.
            case 5:
                return new Unit (
                            "+351(91)0000001",
                            0,
                            161,
                            null,
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "3004R");
            // The fourth argument is an empty string rather than null, so code reading it meets
            // both empty forms.
            case 6:
                return new Unit (
                            "+351(00)0000000",
                            0,
                            160,
                            "",
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "3004R");
            // Cases 7 and 8 pass identical values apart from the device key.
            case 7:
                return new Unit (
                            "+351(00)0000000",
                            0,
                            160,
                            null,
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "3004R");
            case 8:
                return new Unit (
                            "+351(00)0000000",
                            0,
                            160,
                            null,
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "3004R");
            // The third argument is 0 here, distinct from the null in cases 1 to 4.
            case 9:
                return new Unit (
                            "+351(91)0000002",
                            0,
                            0,
                            "356285000209764",
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "3004R");
            case 10:
                return new Unit (
                            "+351(00)0000000",
                            0,
                            158,
                            null,
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "3004R");
            case 11:
                return new Unit (
                            "+351(91)0000003",
                            0,
                            112,
                            "356285000500543",
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "3004R");
            // Shares the fourth string with case 2 but has its own first string.
            default:
                return new Unit (
                            "+351(77)1111111",
                            0,
                            null,
                            "356285000010816",
                            null,
                            null,
                            MockDevices.getDummyDevices(i),
                            "3004R");
        }
    }
}
