/*
 * Builds fixed Local records chosen by an integer key, so other mocks and callers can refer to the
 * same place by number. Each call constructs a fresh Local whose client comes from MockClient
 * under its own key (91, 88, 72 or 61), which links a local to its client through those numbers.
 * The cases differ in which arguments are null, empty or filled, giving a spread of sparse and
 * complete records.
 */
package pt.isa.mammut.network.mock;

import pt.isa.mammut.network.models.Coordinate;
import pt.isa.mammut.network.models.Local;

/**
 * Abstract with only a static factory, so it is used through the class and never instantiated.
 */
public abstract class MockLocal {
    /**
     * Keys 1 to 11 select a specific record; every other int, including 0 and negatives, lands in
     * the default branch. Each branch calls new, so two calls with the same key return distinct
     * objects and a caller changing one does not affect the next lookup.
     */
    public static Local getDummyLocal(int i) {
        switch (i) {
            // The only case with all three text fields after the coordinate filled, alongside a
            // zero coordinate pair and client 91.
            case 1:
                return new Local(
                        "30198 - RITA P.SOUSA - AVELAR",
                        13017,
                        new Coordinate("Point", new double[]{0, 0}),
                        "R. DO EXEMPLO",
                        "1000-001",
                        "AVELAR",
                        "SUL",
                        MockClient.getDummyClient(91),
                        null,
                        "01234567",
                        "Jane Doe",
                        "AVELAR");
            // Cases 2 to 4 share client 88, a null coordinate, three empty strings and a null
            // seventh argument; cases 2 and 3 also share the number 17578 and differ only in the
            // first, tenth and last strings.
            case 2:
                return new Local(
                        "KWC4",
                        17578,
                        null,
                        "",
                        "",
                        "",
                        null,
                        MockClient.getDummyClient(88),
                        null,
                        "12345678",
                        "Jane Doe",
                        "Reference 245");
            case 3:
                return new Local(
                        "No tanks",
                        17578,
                        null,
                        "",
                        "",
                        "",
                        null,
                        MockClient.getDummyClient(88),
                        null,
                        "23456789",
                        "Jane Doe",
                        "4512RRT");
            case 4:
                return new Local(
                        "Awesome local",
                        5986,
                        null,
                        "",
                        "",
                        "",
                        null,
                        MockClient.getDummyClient(88),
                        null,
                        "34567890",
                        "Jane Doe",
                        "Awesome reference");
            // Unlike cases 2 to 4 this one carries a non-zero coordinate pair while keeping the
            // empty text fields.
            case 5:
                return new Local(
                        "HDS_Seeplus_003",
                        30935,
                        new Coordinate("Point", new double[]{-3.85444444444444, 40.2338888888889}),
                        "",
                        "",
                        "",
                        null,
                        MockClient.getDummyClient(88),
                        null,
                        "45678901",
                        "Jane Doe",
                        "HDS_003");
            // The seventh argument here is an empty string rather than null, so code reading it
            // meets both forms across cases 2 to 6.
            case 6:
                return new Local(
                        "00000Z - Mobile App Test 1",
                        33455,
                        new Coordinate("Point", new double[]{0, 0}),
                        "",
                        "",
                        "",
                        "",
                        MockClient.getDummyClient(91),
                        null,
                        "56789012",
                        "Jane Doe",
                        "00YY0Z");
            // Apart from the default, the only case whose ninth argument is a '+'-prefixed digit
            // string instead of null.
            case 7:
                return new Local(
                        "1131 - JOHN^S SAMPLE FUEL",
                        34769,
                        new Coordinate("Point", new double[]{0, 0}),
                        "100 EXAMPLE WAY W",
                        "",
                        "SAMPLETOWN  WA 000000000",
                        "Isto devia ser uma obs",
                        MockClient.getDummyClient(61),
                        "+351000000001",
                        "67890123",
                        "Jane Doe",
                        "1131SHELL");
            // Same client 61 as case 7 but with empty text fields and a null ninth argument.
            case 8:
                return new Local(
                        "117417 - SAMPLE COMMUNITY CENTER",
                        34863,
                        new Coordinate("Point", new double[]{0, 0}),
                        "",
                        "",
                        "",
                        "",
                        MockClient.getDummyClient(61),
                        null,
                        "78901234",
                        "Jane Doe",
                        "117417CH");
            // Only the first of the three text fields after the coordinate is set.
            case 9:
                return new Local(
                        "Lugar da Forca-Vouga",
                        9821,
                        new Coordinate("Point", new double[]{-8.74833333333333, 40.7027777777778}),
                        "Aveiro",
                        "",
                        "",
                        "",
                        MockClient.getDummyClient(91),
                        null,
                        "89012345",
                        "Jane Doe",
                        "Forca99Vouga");
            // Cases 10 and 11 share client 72 and fill every text field, with a four-digit value
            // in the second and a two-letter value in the seventh.
            case 10:
                return new Local(
                        "Example Cycles SA",
                        35401,
                        new Coordinate("Point", new double[]{4.4825, 50.9536111111111}),
                        "Example Boulevard 10",
                        "1090",
                        "Jette",
                        "FR",
                        MockClient.getDummyClient(72),
                        null,
                        "90123456",
                        "Jane Doe",
                        "Bike8877");
            case 11:
                return new Local(
                        "Sample Farm BVBA",
                        21744,
                        new Coordinate("Point", new double[]{4.03888888888889, 50.7916666666667}),
                        "Example Street 1A",
                        "1540",
                        "Herne",
                        "NL",
                        MockClient.getDummyClient(72),
                        null,
                        "00123456",
                        "Jane Doe",
                        "BVBA2020");
            // Repeats case 7 except for the tenth and last strings ("01234568" and "SHELL6978"
            // instead of "67890123" and "1131SHELL"), so an unknown key still yields a complete
            // record that can be told apart from case 7.
            default:
                return new Local(
                        "1131 - JOHN^S SAMPLE FUEL",
                        34769,
                        new Coordinate("Point", new double[]{0, 0}),
                        "100 EXAMPLE WAY W",
                        "",
                        "SAMPLETOWN  WA 000000000",
                        "Isto devia ser uma obs",
                        MockClient.getDummyClient(61),
                        "+351000000001",
                        "01234568",
                        "Jane Doe",
                        "SHELL6978");
        }
    }
}
