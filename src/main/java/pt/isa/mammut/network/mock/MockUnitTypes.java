/*
 * Builds a fixed, in-memory catalogue of UnitType records for the mock network layer, so code can
 * get unit types without a real data source. A single static method creates the list from literal
 * values on every call, with no shared state and no required call order.
 */
package pt.isa.mammut.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.network.models.UnitType;

/**
 * Declared abstract so it cannot be instantiated; its only member is static, so callers use the
 * class name directly.
 */
public abstract class MockUnitTypes {

    /**
     * Returns 83 entries in ascending order of their first argument. Code that looks entries up
     * should match on that first value rather than list position, because the values jump from 0
     * to 83 and later skip numbers.
     */
    public static List<UnitType> getDummyUnitTypes() {
        // A new ArrayList is built on each call, so callers may add or remove entries without
        // affecting later calls.
        List<UnitType> unitTypes = new ArrayList<>();
        // The first entry has value 0, an empty name and a null third argument. It is the only
        // entry whose third argument is null, so code that unboxes that argument must handle this
        // entry.
        unitTypes.add(new UnitType(0, "", null, true));
        // From here through the entry for 157, the third argument equals the first. For example,
        // 83 is paired with 83 and 137 with 137.
        unitTypes.add(new UnitType(83, "ILOGV2.K1", 83, true));
        unitTypes.add(new UnitType(84, "ILOGV2.K4", 84, true));
        unitTypes.add(new UnitType(85, "ILOGV2.K4W", 85, true));
        unitTypes.add(new UnitType(86, "ILOGV2.K1.JR", 86, true));
        unitTypes.add(new UnitType(87, "ILOGV2.K1.JR.4B", 87, true));
        unitTypes.add(new UnitType(88, "ILOGV2.K1.SR", 88, true));
        unitTypes.add(new UnitType(89, "ILOGV2.K1.SR.4B", 89,true));
        unitTypes.add(new UnitType(90, "ILOGV2.K1.F3", 90,true));
        unitTypes.add(new UnitType(91, "ILOGV2.K1.F3.4B", 91,true));
        unitTypes.add(new UnitType(92, "ILOGV2.KW.JR", 92,true));
        unitTypes.add(new UnitType(93, "ILOGV2.KW.JR.4B", 93,true));
        unitTypes.add(new UnitType(94, "ILOGV2.KW.SR", 94,true));
        unitTypes.add(new UnitType(95, "ILOGV2.KW.SR.4B",95,true));
        unitTypes.add(new UnitType(96, "ILOGV2.KW.F3", 96,true));
        unitTypes.add(new UnitType(97, "ILOGV2.KW.F3.4B", 97,true));
        unitTypes.add(new UnitType(98, "ILOGV2.K4W.JR", 98,true));
        unitTypes.add(new UnitType(99, "ILOGV2.KWPC", 99,true));
        unitTypes.add(new UnitType(100, "ILOGV2.KWPC.4B", 100,true));
        unitTypes.add(new UnitType(101, "ILOGV2.K4C4.GPRS", 101,true));
        unitTypes.add(new UnitType(102, "ILOGV2.K4C4.GPRS.230V", 102,true));
        unitTypes.add(new UnitType(103, "ILOGV2.K4C4W.GPRS", 103,true));
        unitTypes.add(new UnitType(104, "ILOGV2.K4C4W.GPRS.230V", 104,true));
        unitTypes.add(new UnitType(105, "ILOGV2.PLUS", 105,true));
        unitTypes.add(new UnitType(106, "ILOGV2.PLUS.4B", 106,true));
        unitTypes.add(new UnitType(107, "ILOGV2.PLUSC4.GPRS ",107,true));
        unitTypes.add(new UnitType(108, "ILOGV2.PLUS.230V", 108,true));
        unitTypes.add(new UnitType(109, "ILOGV2.KWNET.GPRS", 109,true));
        unitTypes.add(new UnitType(110, "ILOGV2.KWNET.GPRS4B",110,true));
        unitTypes.add(new UnitType(111, "ILOGV2.KWNET.GPRS4B.915",111,true));
        unitTypes.add(new UnitType(112, "ILOGV2.TEK.230V(LUBV22N2FHVT3H)",112,true));
        unitTypes.add(new UnitType(113, "ILOGV2.K1.JR-R",113,true));
        unitTypes.add(new UnitType(114, "ILOGV2.K1.SR-R",114,true));
        unitTypes.add(new UnitType(115, "ILOGV2.K1.CA-R",115,true));
        unitTypes.add(new UnitType(116, "ILOGV2.KW.JR-R",116,true));
        unitTypes.add(new UnitType(117, "ILOGV2.KW.SR-R",117,true));
        unitTypes.add(new UnitType(118, "ILOGV2.KW.CA-R",118,true));
        unitTypes.add(new UnitType(119, "ILOGV2.PLUS-R",119,true));
        unitTypes.add(new UnitType(120, "ILOGV2.KWPC-R",120,true));
        unitTypes.add(new UnitType(121, "ILOGV2.K3PC-R", 121,true));
        unitTypes.add(new UnitType(122, "EX.ILOGV2C.K1", 122,true));
        unitTypes.add(new UnitType(123, "EX.ILOGV2C.KW", 123,true));
        unitTypes.add(new UnitType(124, "EX.ILOGV2C.K1.JR", 124,true));
        unitTypes.add(new UnitType(125, "EX.ILOGV2C.K1.JR.4B", 125,true));
        unitTypes.add(new UnitType(126, "EX.ILOGV2C.K1.SR", 126,true));
        unitTypes.add(new UnitType(127, "EX.ILOGV2C.K1.SR.4B", 127,true));
        unitTypes.add(new UnitType(128, "EX.ILOGV2C.K1.F3", 128,true));
        unitTypes.add(new UnitType(129, "EX.ILOGV2C.K1.F3.4B",129,true));
        unitTypes.add(new UnitType(130, "EX.ILOGV2C.KW.JR", 130,true));
        unitTypes.add(new UnitType(131, "EX.ILOGV2C.KW.JR.434", 131,true));
        unitTypes.add(new UnitType(132, "EX.ILOGV2C.KW.JR.4B", 132,true));
        unitTypes.add(new UnitType(133, "EX.ILOGV2C.KW.JR.4B.915", 133,true));
        unitTypes.add(new UnitType(134, "EX.ILOGV2C.KW.SR", 134,true));
        unitTypes.add(new UnitType(135, "EX.ILOGV2C.KW.SR.4B", 135,true));
        unitTypes.add(new UnitType(136, "EX.ILOGV2C.KW.F3", 136,true));
        unitTypes.add(new UnitType(137, "EX.ILOGV2C.KW.F3.4B", 137,true));
        // The first value jumps from 137 to 153, then to 155 and 157. Indexing the list by the
        // first value would therefore land on the wrong entry or run past the end.
        unitTypes.add(new UnitType(153, "EX.IDISPLAY100.BT", 153,true));
        unitTypes.add(new UnitType(155, "EX.IDISPLAY100.SW", 155,true));
        unitTypes.add(new UnitType(157, "EX.IDISPLAY100.SW-R", 157,true));
        // From here on, the third argument no longer matches the first. For example, 158 is paired
        // with 180 and 181 with 221, so neither value can be derived from the other.
        unitTypes.add(new UnitType(158, "ILOGV2.K3.PA", 180,true));
        unitTypes.add(new UnitType(159, "ILOGV2.U2I.GPRS.230V ", 181,true));
        unitTypes.add(new UnitType(160, "EX.CLOGGER.K1", 182,true));
        // This name appears again later with the first value 175 and third value 215. A lookup by
        // name returns whichever entry it meets first, so only the first value tells them apart.
        unitTypes.add(new UnitType(161, "EX.CLOG.K1", 183,true));
        unitTypes.add(new UnitType(162, "EX.CLOG.KW", 184,true));
        unitTypes.add(new UnitType(163, "EX.CLOG.K1-R", 185,true));
        unitTypes.add(new UnitType(164, "EX.CLOG.KW-R", 186,true));
        unitTypes.add(new UnitType(165, "ILOGV2.K3PC", 187,true));
        unitTypes.add(new UnitType(166, "PRT_ILOGGER_EXTCOM", 188,true));
        unitTypes.add(new UnitType(167, "**ILOGGER ATEX V3.0 KC2 CX ISA", 195,true));
        unitTypes.add(new UnitType(168, "EQUIP C-LOG TESTE", 196,true));
        unitTypes.add(new UnitType(169, "PRT_CLOG_EXLGC201", 201,true));
        unitTypes.add(new UnitType(170, "PRT_CLOG.K1.PA", 205,true));
        unitTypes.add(new UnitType(171, "EX.CLOGGER.KW.PA", 206,true));
        unitTypes.add(new UnitType(172, "**ILOGGER K4-CAIXA ISA ", 207,true));
        unitTypes.add(new UnitType(173, "EX.CLOGGER.K1-R", 210,true));
        unitTypes.add(new UnitType(174, "EX.CLOGGER.KW-R", 211,true));
        // This repeats the name given to the entry with value 161. The same happens with 176,
        // which repeats the name of 162.
        unitTypes.add(new UnitType(175, "EX.CLOG.K1", 215,true));
        unitTypes.add(new UnitType(176, "EX.CLOG.KW", 216,true));
        unitTypes.add(new UnitType(177, "EX.CLOG.KW.915", 217,true));
        unitTypes.add(new UnitType(178, "EX.CLOG.K1.PA", 218,true));
        unitTypes.add(new UnitType(179, "EX.CLOG.KW.PA", 219,true));
        unitTypes.add(new UnitType(180, "EX.CLOG.KW.PA.915", 220,true));
        unitTypes.add(new UnitType(181, "EX.CLOG.K1C1", 221,true));

        // Every entry passes true as its last argument, so no entry in this list differs on that
        // flag.
        return unitTypes;
    }



}
