/*
 * Builds fixed in-memory lists of Material objects so that calling code can run against known data
 * without another source. Four static factories return an empty list, a full list of 223 entries
 * with ids from 1 to 225, a list of entries whose sixth constructor argument is true, and a list
 * of entries whose sixth argument is false. Nothing is cached or shared between calls: each call
 * allocates a new ArrayList filled with new Material instances, so a caller may reorder, add,
 * remove or mutate without changing what a later call returns. The three non-empty factories
 * repeat the same argument tuples, so any edit to one entry has to be repeated in the matching
 * factory to keep the subsets in step with the full list.
 */
package pt.isa.mammut.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.network.models.Material;

/**
 * Declared abstract and given only static methods, so it is never instantiated directly; `new
 * MockMaterials()` does not compile. It declares no fields, which is why every factory result is
 * independent. Each Material is built from seven positional arguments in one fixed order: an int
 * that is unique within each list, null, a code string, a display name, an int that takes only the
 * values 1, 2 or 3 anywhere here, and two booleans. The sixth argument decides which of the two
 * subset factories an entry belongs to.
 */
public abstract class MockMaterials {

    /**
     * Returns a new, mutable ArrayList with no elements. A caller can therefore append to the
     * result without an UnsupportedOperationException, and whatever it appends does not leak into
     * later calls. Use it to drive the code path that has to cope with zero materials.
     */
    public static List<Material> getDummyEmptyMaterials() {
        return new ArrayList<>();
    }
    
    /**
     * Returns the full list: 223 entries in ascending order of the first argument, running from 1
     * to 225 with no 164 and no 199. The first argument is unique here. Code strings and names are
     * not unique, so any lookup or grouping by code or by name can return more than one entry, and
     * only the first argument tells them apart. The entries with a true sixth argument are ids 83
     * to 225, except 145, 152, 154, 156, 159, 165, 171 to 173, 178 and 179. That makes 130 true
     * and 93 false.
     */
    public static List<Material> getDummyMaterials() {

        // A local list owned by this call and returned as-is without a copy, so the caller holds
        // the only reference to it and to the Material objects inside it.
        List<Material> materials = new ArrayList<>();

        // Ids 1 to 82 all pass false as the sixth argument, and getDummyInactiveMaterials repeats
        // these 82 tuples in the same order. The second argument is null for every entry in every
        // list, so any reader of that value must accept null.
        materials.add(new Material(1, null, "PI07000AAA", "iLogger KW", 1, false, true));
        // Ids 2 and 44 share one code string but differ in name and in the seventh argument (false
        // here, true at 44). A search by code therefore returns two entries with different flags.
        materials.add(new Material(2, null, "PI07004AAA", "MLT100", 1, false, false));
        materials.add(new Material(3, null, "PI07400AAA", "iLogger K4", 1, false, true));
        materials.add(new Material(4, null, "PI07401AAA", "iLogger K4 Display", 1, false, true));
        materials.add(new Material(5, null, "PI07800AAA", "iLogger Plus", 1, false, true));
        // First entry whose fifth argument is 2. Ids 1 to 5 use 1, and from here on the value
        // changes from entry to entry with no sorting by it, so filtering on the fifth argument
        // has to scan the whole list.
        materials.add(new Material(6, null, "PI02518AAA", "RTU IND 300 -R 433Mhz", 2, false, true));
        materials.add(new Material(7, null, "PI06000AAA", "RTU IND 400 -R 868Mhz", 2, false, true));
        materials.add(new Material(8, null, "PI06010AAA", "RTU IND 400 -C Cabeco", 2, false, true));
        materials.add(new Material(9, null, "PI06100AAA", "RTU IND 400 -M", 2, false, true));
        materials.add(new Material(10, null, "PI06111AAA", "RTU IND 400 -P 12V", 2, false, true));
        materials.add(new Material(11, null, "PI03651AAA", "CABO MOEDA MLT100", 2, false, false));
        materials.add(new Material(12, null, "PI03650AAA", "CABO CABECO", 2, false, false));
        // First entry whose fifth argument is 3. Across all lists that argument takes only 1, 2
        // and 3, and no 0 or negative value ever occurs.
        materials.add(new Material(13, null, "MP0000003A", "LITHIUM BATTERY 3,6 7Ah ER26500 TYPE C", 3, false, false));
        materials.add(new Material(14, null, "MP0000026A", "Sensor Rochester J/S", 2, false, false));
        materials.add(new Material(15, null, "MP0000026B", "Sensor Rochester J/S (c/cabo 3M)", 2, false, false));
        materials.add(new Material(16, null, "MP0000027A", "Dial Junior", 2, false, false));
        materials.add(new Material(17, null, "MP0000029A", "Sensor Rochester Magnetel 8 Straddle mount", 2, false, false));
        materials.add(new Material(18, null, "MP0000032A", "TRANSM IL-10 0,4B 4/20mA CAB5M EEXII WIKA", 2, false, false));
        materials.add(new Material(19, null, "MP0000037A", "SENSOR WIKA 2,5 BAR 7718256", 2, false, false));
        // Ids 20 and 21 carry the same code, the same name and the same flags; only the first
        // argument differs. De-duplicating by code or name merges them into one, while keying by
        // the first argument keeps both. For example, a map from code to Material built from this
        // list ends up holding id 21, because the later put replaces id 20.
        materials.add(new Material(20, null, "MP0000038A", "SENSOR WIKA 16 BAR 7760171", 2, false, false));
        materials.add(new Material(21, null, "MP0000038A", "SENSOR WIKA 16 BAR 7760171", 2, false, false));
        // Ids 22 and 55 share a code with different names, and ids 24 and 56 do the same. Both
        // pairs are false in the sixth argument, so both members of each pair also appear in the
        // inactive list.
        materials.add(new Material(22, null, "MP0000030A", "Magnetel 8 Center", 2, false, false));
        materials.add(new Material(23, null, "MP0000031A", "Magnetel 4", 2, false, false));
        materials.add(new Material(24, null, "MP0000035A", "Rochester Senior 4", 2, false, false));
        materials.add(new Material(25, null, "PI03652AAA", "Cabo Nuevo Pignoni", 3, false, false));
        materials.add(new Material(26, null, "PI01200AAA", "iGás R 433MHZ", 1, false, true));
        materials.add(new Material(27, null, "PI01200AAB", "iGás R 868MHZ", 1, false, true));
        // Ids 28 and 41 share a code, with different names and identical flags.
        materials.add(new Material(28, null, "PI06000BAA", "RTU IND 400 -MAG 8", 2, false, true));
        materials.add(new Material(29, null, "PI06756AAA", "iGás Cabo Sony", 3, false, true));
        materials.add(new Material(30, null, "PI06756AAB", "iGás Cabo WaveCom", 3, false, true));
        // Ids 31 and 32 use different codes, but id 32's code is reused by id 50 further down,
        // with another name.
        materials.add(new Material(31, null, "PI07040AAA", "iLogger C4", 1, false, true));
        materials.add(new Material(32, null, "PI07440AAA", "iLogger KC4", 1, false, true));
        materials.add(new Material(33, null, "PI07444AAB", "iLogger KWC4", 1, false, true));
        // Ids 34 and 35 share their codes with ids 51 and 52 respectively. All four are false in
        // the sixth argument, so the code-to-entry ambiguity carries over into the inactive list.
        materials.add(new Material(34, null, "PI08000AAA", "iLogger V3 KCW", 1, false, true));
        materials.add(new Material(35, null, "PI08220AAA", "iLogger V3 KC2", 1, false, true));
        materials.add(new Material(36, null, "PI07119AAA", "Repeater", 3, false, false));
        // This code has nine characters, while the codes of the neighbouring entries have ten.
        // Code lengths are not fixed anywhere in the list, so parsing or padding that assumes a
        // fixed width would not line up for every entry.
        materials.add(new Material(37, null, "PI7001AAA", "KW Display", 1, false, true));
        materials.add(new Material(38, null, "MP0000027B", "SENSOR ROCHESTER JUNIOR TWIN SITE", 2, false, false));
        materials.add(new Material(39, null, "MP0000028B", "SENSOR ROCHESTER SENIOR TWIN SITE", 2, false, false));
        materials.add(new Material(40, null, "MP0000211A", "ELÉCTRODO AccuRef 20 Copper Sulfate", 3, false, false));
        materials.add(new Material(41, null, "PI06000BAA", "RTU IND400-R MAG8 CENTERLINE", 2, false, true));
        materials.add(new Material(42, null, "PI07300AAA", "ILOGGER K3-PC", 1, false, true));
        // Ids 43 and 46 share a code, with different names.
        materials.add(new Material(43, null, "PI07000NAB", "iLogger kWNet", 1, false, true));
        materials.add(new Material(44, null, "PI07004AAA", "iLogger MLT100", 1, false, true));
        materials.add(new Material(45, null, "PI07000AAB", "iLogger KW-Antena Exterior", 1, false, true));
        materials.add(new Material(46, null, "PI07000NAB", "iLogger KW-Antena Exterior NM", 1, false, true));
        materials.add(new Material(47, null, "PI07001AAA", "iLogger KW AZT DISPLAY", 1, false, true));
        materials.add(new Material(48, null, "PI07001AAB", "iLogger KW DISPLAY AE", 1, false, true));
        materials.add(new Material(49, null, "PI07400AAB", "iLogger K4-CX-ISA", 1, false, true));
        materials.add(new Material(50, null, "PI07440AAA", "iLogger K4C4", 1, false, true));
        materials.add(new Material(51, null, "PI08000AAA", "iLogger ATEX V3.0 KCW", 1, false, true));
        materials.add(new Material(52, null, "PI08220AAA", "iLogger ATEX V3.0 KC2", 1, false, true));
        materials.add(new Material(53, null, "PI08220AAB", "iLogger KC2  CX-ISA", 1, false, true));

        // The run of false entries continues through id 82, with no gap in the first argument. Ids
        // 54 to 82 are also repeated unchanged in the inactive list.
        materials.add(new Material(54, null, "PI07019AAA", "REPEATER 868MHz", 3, false, false));
        materials.add(new Material(55, null, "MP0000030A", "Sensor Rochester Magnetel 8 C.M.", 2, false, false));
        materials.add(new Material(56, null, "MP0000035A", "Sensor Rochester Senior 4 Center Line", 2, false, false));
        // Ids 7 and 57 share a code, and so do ids 8 and 59. Each pair has different names and the
        // same flags.
        materials.add(new Material(57, null, "PI06000AAA", "RTU IND400-R JUNIOR", 2, false, true));
        materials.add(new Material(58, null, "PI06000RAA", "RTU IND400-R JUNIOR AZOTEA", 2, false, true));
        materials.add(new Material(59, null, "PI06010AAA", "RTU IND400-C CABECO", 2, false, true));
        materials.add(new Material(60, null, "PI06010RAA", "RTU IND400-C CABECO AZOTEA", 2, false, true));
        materials.add(new Material(61, null, "PI06000DAA", "RTU IND400-R SENIOR 4", 2, false, true));
        materials.add(new Material(62, null, "PI06000FAA", "RTU IND400-R MAG4", 2, false, true));
        materials.add(new Material(63, null, "PI06000EAA", "RTU IND400-R SENIOR", 2, false, true));
        materials.add(new Material(64, null, "PI07000MAA", "iLogger KW-NetMeter GPRS", 1, false, true));
        materials.add(new Material(65, null, "PI07000MAB", "iLogger KW-NetMeter Caixa ISA", 1, false, true));
        materials.add(new Material(66, null, "PI07042ACA", "iLogger VEEDER-ROOT 230V", 1, false, true));
        materials.add(new Material(67, null, "PI07045AAA", "iLogger VEEDER-ROOT 230V TEKELEK", 1, false, true));
        materials.add(new Material(68, null, "PI07440GAA", "iLogger K4C4 GPRS", 1, false, true));
        materials.add(new Material(69, null, "PI07800AAB", "iLogger PLUS - CAIXA ISA", 1, false, true));
        materials.add(new Material(70, null, "PI07840GAA", "iLogger Plus CNT GPRS", 1, false, true));
        materials.add(new Material(71, null, "PI07840GAB", "iLogger Plus CNT GPRS - CAIXA ISA", 1, false, true));
        // From id 72 onward, the codes switch to nine-character strings made only of digits.
        // Earlier codes mix letters and digits, so code strings cannot be treated as numbers
        // across the whole list.
        materials.add(new Material(72, null, "301300000", "iDisplay 100 ExnRAIRS (SP)", 2, false, true));
        materials.add(new Material(73, null, "301000013", "iLogger V2 KW Remote Display", 1, false, true));
        materials.add(new Material(74, null, "301400000", "iLogger TK", 1, false, true));
        // Id 75 shares its code with id 166, and their flags are reversed: false then true here,
        // true then false at 166. The same code therefore sits in the inactive list through id 75
        // and in the active list through id 166.
        materials.add(new Material(75, null, "102200036", "Tekelek Ultrasonic Transmitter", 2, false, true));
        materials.add(new Material(76, null, "300700018", "iloggerV2_plus230V", 1, false, true));
        // Id 77 shares its code with id 174. Only the names differ slightly, and the sixth
        // argument is false here and true at 174, so the two end up in opposite subsets.
        materials.add(new Material(77, null, "102700070", "Barreira de protecção STAHL 9002/13-252-121-041", 3, false, false));
        materials.add(new Material(78, null, "300600016", "NetMeter C2 868MHz Nuovo Pignoni", 2, false, true));
        materials.add(new Material(79, null, "300600015", "NetMeter C2 868MHz Magnol", 2, false, true));
        materials.add(new Material(80, null, "300600012", "NetMeter C2 868MHz Actaris", 2, false, true));
        materials.add(new Material(81, null, "300700004", "iLogger KW-Antena Exterior NM cx ISA", 1, false, true));
        // Last entry of the first false block. Id 138 has the same code and the same name but a
        // true sixth argument. Filtering by the sixth argument therefore puts one copy in each
        // subset, and only the first argument distinguishes them.
        materials.add(new Material(82, null, "300600030", "Ex.RTU.400.JR", 2, false, true));

        // Ids 83 to 144 are all true in both booleans and are repeated, argument for argument, at
        // the start of getDummyActiveMaterials. Change an entry in this block in both places.
        materials.add(new Material(83, null, "300700118", "iLogV2.K1", 1, true, true));
        materials.add(new Material(84, null, "300700120", "iLogV2.K4", 1, true, true));
        materials.add(new Material(85, null, "300700119", "iLogV2.K4W", 1, true, true));
        materials.add(new Material(86, null, "300700073", "iLogV2.K1.JR", 1, true, true));
        materials.add(new Material(87, null, "300700095", "iLogV2.K1.JR.4B", 1, true, true));
        materials.add(new Material(88, null, "300700082", "iLogV2.K1.SR", 1, true, true));
        materials.add(new Material(89, null, "300700096", "iLogV2.K1.SR.4B", 1, true, true));
        materials.add(new Material(90, null, "300700093", "iLogV2.K1.F3", 1, true, true));
        materials.add(new Material(91, null, "300700105", "iLogV2.K1.F3.4B", 1, true, true));
        materials.add(new Material(92, null, "300700071", "iLogV2.KW.JR", 1, true, true));
        materials.add(new Material(93, null, "300700106", "iLogV2.KW.JR.4B", 1, true, true));
        materials.add(new Material(94, null, "300700077", "iLogV2.KW.SR", 1, true, true));
        materials.add(new Material(95, null, "300700107", "iLogV2.KW.SR.4B", 1, true, true));
        materials.add(new Material(96, null, "300700094", "iLogV2.KW.F3", 1, true, true));
        materials.add(new Material(97, null, "300700109", "iLogV2.KW.F3.4B", 1, true, true));
        materials.add(new Material(98, null, "300700115", "iLogV2.K4W.JR", 1, true, true));
        materials.add(new Material(99, null, "300700110", "iLogV2.KWPC", 1, true, true));
        materials.add(new Material(100, null, "300700111", "iLogV2.KWPC.4B", 1, true, true));
        materials.add(new Material(101, null, "300700061", "iLogV2.K4C4.GPRS", 1, true, true));
        materials.add(new Material(102, null, "300700057", "iLogV2.K4C4.GPRS.230V", 1, true, true));
        materials.add(new Material(103, null, "300700063", "iLogV2.K4C4W.GPRS", 1, true, true));
        materials.add(new Material(104, null, "300700059", "iLogV2.K4C4W.GPRS.230V", 1, true, true));
        materials.add(new Material(105, null, "300700112", "iLogV2.PLUS", 1, true, true));
        materials.add(new Material(106, null, "300700113", "iLogV2.PLUS.4B", 1, true, true));
        // The name of id 107 ends with a space, and the active list keeps that space too. An exact
        // string match against this name has to include the trailing space, and trimming changes
        // it.
        materials.add(new Material(107, null, "300700064", "iLogV2.PLUSC4.GPRS ", 1, true, true));
        materials.add(new Material(108, null, "300700040", "iLogV2.PLUS.230V", 1, true, true));
        materials.add(new Material(109, null, "300700003", "iLogV2.KWNET.GPRS", 1, true, true));
        materials.add(new Material(110, null, "300700108", "iLogV2.KWNET.GPRS4B", 1, true, true));
        materials.add(new Material(111, null, "300700117", "iLogV2.KWNET.GPRS4B.915", 1, true, true));
        materials.add(new Material(112, null, "300700055", "iLogV2.TEK.230V(LUBV22N2FHVT3H)", 1, true, true));
        materials.add(new Material(113, null, "300700078", "iLogV2.K1.JR-R", 1, true, true));
        materials.add(new Material(114, null, "300700079", "iLogV2.K1.SR-R", 1, true, true));
        materials.add(new Material(115, null, "300700091", "iLogV2.K1.CA-R", 1, true, true));
        materials.add(new Material(116, null, "300700080", "iLogV2.KW.JR-R", 1, true, true));
        materials.add(new Material(117, null, "300700081", "iLogV2.KW.SR-R", 1, true, true));
        materials.add(new Material(118, null, "300700092", "iLogV2.KW.CA-R", 1, true, true));
        materials.add(new Material(119, null, "300700090", "iLogV2.PLUS-R", 1, true, true));
        materials.add(new Material(120, null, "300700088", "iLogV2.KWPC-R", 1, true, true));
        materials.add(new Material(121, null, "300700089", "iLogV2.K3PC-R", 1, true, true));
        materials.add(new Material(122, null, "300700114", "Ex.iLogV2C.K1", 1, true, true));
        materials.add(new Material(123, null, "300700116", "Ex.iLogV2C.KW", 1, true, true));
        materials.add(new Material(124, null, "300700022", "Ex.iLogV2C.K1.JR", 1, true, true));
        materials.add(new Material(125, null, "300700086", "Ex.iLogV2C.K1.JR.4B", 1, true, true));
        materials.add(new Material(126, null, "300700083", "Ex.iLogV2C.K1.SR", 1, true, true));
        materials.add(new Material(127, null, "300700097", "Ex.iLogV2C.K1.SR.4B", 1, true, true));
        materials.add(new Material(128, null, "300700098", "Ex.iLogV2C.K1.F3", 1, true, true));
        materials.add(new Material(129, null, "300700099", "Ex.iLogV2C.K1.F3.4B", 1, true, true));
        materials.add(new Material(130, null, "300700023", "Ex.iLogV2C.KW.JR", 1, true, true));
        materials.add(new Material(131, null, "300700074", "Ex.iLogV2C.KW.JR.434", 1, true, true));
        materials.add(new Material(132, null, "300700100", "Ex.iLogV2C.KW.JR.4B", 1, true, true));
        materials.add(new Material(133, null, "300700101", "Ex.iLogV2C.KW.JR.4B.915", 1, true, true));
        materials.add(new Material(134, null, "300700084", "Ex.iLogV2C.KW.SR", 1, true, true));
        materials.add(new Material(135, null, "300700102", "Ex.iLogV2C.KW.SR.4B", 1, true, true));
        materials.add(new Material(136, null, "300700103", "Ex.iLogV2C.KW.F3", 1, true, true));
        materials.add(new Material(137, null, "300700104", "Ex.iLogV2C.KW.F3.4B", 1, true, true));
        // Id 138 is the true counterpart of id 82 (same code and name), which is why the active
        // list contains this code even though id 82 is inactive.
        materials.add(new Material(138, null, "300600030", "Ex.RTU.400.JR", 2, true, true));
        materials.add(new Material(139, null, "300600040", "Ex.RTU.400.SR", 2, true, true));
        materials.add(new Material(140, null, "300600053", "Ex.RTU.400.S4", 2, true, true));
        materials.add(new Material(141, null, "300600043", "Ex.RTU.400.M8", 2, true, true));
        materials.add(new Material(142, null, "300600051", "Ex.RTU.400.C", 2, true, true));
        materials.add(new Material(143, null, "300600037", "Ex.RTU.400.JR-AZ", 2, true, true));
        materials.add(new Material(144, null, "300600052", "Ex.RTU.400.C-AZ", 2, true, true));
        // Id 145 is false in the sixth argument while its neighbours are true. It goes to the
        // inactive list instead of the active one, which is why the active list jumps from id 144
        // to id 146.
        materials.add(new Material(145, null, "300600046", "(Rev 300600054) Ex.RTU.400.M", 2, false, true));
        materials.add(new Material(146, null, "300600048", "Ex.RTU.400.PLUS", 2, true, true));
        materials.add(new Material(147, null, "300600047", "Ex.RTU.402.PLUS", 2, true, true));
        materials.add(new Material(148, null, "300600050", "RTU.402.NAT", 2, true, true));
        materials.add(new Material(149, null, "300600049", "RTU.402.N", 2, true, true));
        materials.add(new Material(150, null, "300600005", "RTU.NET100.C2", 2, true, true));
        materials.add(new Material(151, null, "300600010", "Repeater 868MHz", 2, true, true));
        // Id 152 is false among true neighbours, so the active list skips it and the inactive list
        // holds it.
        materials.add(new Material(152, null, "300600045", "Ex.RTU.400.JR.434", 2, false, true));
        materials.add(new Material(153, null, "300600060", "Ex.iDisplay100.BT", 2, true, true));
        // Ids 154 and 156 below are also false. The inactive list appends them last and in reverse
        // order, 156 before 154.
        materials.add(new Material(154, null, "300600061", "Ex.iDisplay100.BT.915", 2, false, true));
        materials.add(new Material(155, null, "300600058", "Ex.iDisplay100.SW", 2, true, true));
        materials.add(new Material(156, null, "300600059", "Ex.iDisplay100.SW.915", 2, false, true));
        materials.add(new Material(157, null, "300600057", "Ex.iDisplay100.SW-R", 2, true, true));
        // Id 158 starts a run of mostly true/false pairs, true in the sixth argument and false in
        // the seventh. Ids 158 and 162 carry the same parenthesised suffix in different names.
        materials.add(new Material(158, null, "102200008", "Sensor Rochester Junior Twin Site(6320S81072E)", 2, true, false));
        // Id 159 is false among true neighbours and therefore appears only in the inactive list.
        materials.add(new Material(159, null, "102200102", "Sensor Rochester Junior Twin Site (cabo 3m)", 2, false, false));
        materials.add(new Material(160, null, "102200010", "Sensor Rochester Magnetel 8 C.M. (6320S01078C)", 2, true, false));
        materials.add(new Material(161, null, "102200015", "Sensor Rochester Senior 4 C.M. (6320S41074E)", 2, true, false));
        materials.add(new Material(162, null, "102200016", "Sensor Rochester Senior Twin Site (6320S81072E)", 2, true, false));
        materials.add(new Material(163, null, "102200011", "Sensor Rochester Magnetel 8 S.M. (6320S01078X)", 2, true, false));
        // No entry uses id 164: the first argument jumps from 163 to 165. Id 165 is false in the
        // sixth argument and goes to the inactive list. Code that assumes ids are contiguous, for
        // example indexing the list by id minus one, is off by one from here on: id 165 sits at
        // index 163.
        materials.add(new Material(165, null, "201000005", "Sensor Rochester Senior 4 C.M. (F3) (6320S41074E)", 2, false, false));
        // Same code as id 75 but with reversed flags, so this id belongs to the active subset
        // while id 75 belongs to the inactive one.
        materials.add(new Material(166, null, "102200036", "Tekelek Ultrasonic Transmitter TEK 377", 2, true, false));
        materials.add(new Material(167, null, "102200090", "Sonda de Pressão Huba com Malha", 2, true, false));
        materials.add(new Material(168, null, "102200051", "Sonda CABECO CNR3000-250-D, 2.5m", 2, true, false));
        materials.add(new Material(169, null, "102200052", "Sonda CABECO CNR3000-190-D, 1.9m", 2, true, false));
        materials.add(new Material(170, null, "102200059", "Sensor CabecoNAT 2.5m (nível, temperatura e água)", 2, true, false));
        // Ids 171 to 173 are false in both booleans and appear in the inactive list in this order.
        materials.add(new Material(171, null, "101400021", "8-5179 TEK377A 2 Plastic Adaptor", 3, false, false));
        materials.add(new Material(172, null, "200700029", "Acessórios para iLogV2.KW.PC", 3, false, false));
        materials.add(new Material(173, null, "200700030", "Acessórios para iLogV2.PLUSxx", 3, false, false));
        // Same code as id 77 but true in the sixth argument, so the pair is split across the two
        // subsets.
        materials.add(new Material(174, null, "102700070", "Barreira Protecção STAHL 9002/13-252-121-041", 3, true, false));
        materials.add(new Material(175, null, "102200022", "**ELÉCTRODO AccuRef 20 Copper Sulfate", 3, true, false));
        // Ids 176 to 179 share one code string. The first two are true in the sixth argument and
        // go to the active list; the last two are false and go to the inactive list. A lookup by
        // that code returns four entries from this list.
        materials.add(new Material(176, null, "000000000", "iLogger Generic", 3, true, true));
        materials.add(new Material(177, null, "000000000", "RTU Generic", 3, true, false));
        materials.add(new Material(178, null, "000000000", "Sensor Generic", 3, false, false));
        materials.add(new Material(179, null, "000000000", "Generic", 3, false, false));


        // Ids resume at 180 right after 179, with no gap. Ids 180 to 198 are all true in the sixth
        // argument and are repeated in the active list.
        materials.add(new Material(180, null, "300700065", "iLogV2.K3.PA", 1, true, true));
        // The name of id 181 ends with a space, kept the same way in the active list.
        materials.add(new Material(181, null, "300700125", "iLogV2.U2I.GPRS.230V ", 1, true, true));
        materials.add(new Material(182, null, "301700003", "Ex.cLogger.K1", 1, true, true));
        // Ids 183 and 215 share a name but have different codes, so a lookup by name returns two
        // entries that differ in code.
        materials.add(new Material(183, null, "301700004", "Ex.CLog.K1", 1, true, true));
        materials.add(new Material(184, null, "301700005", "Ex.CLog.KW", 1, true, true));
        materials.add(new Material(185, null, "301700006", "Ex.CLog.K1-R", 1, true, true));
        materials.add(new Material(186, null, "301700007", "Ex.CLog.KW-R", 1, true, true));
        materials.add(new Material(187, null, "300700130", "iLogV2.K3PC", 1, true, true));
        materials.add(new Material(188, null, "301400105", "PRT_ILOGGER_ExtCom", 1, true, true));
        materials.add(new Material(189, null, "102200006", "**Wika_IL-10_0,4B", 2, true, false));
        materials.add(new Material(190, null, "300600054", "Ex.RTU.400.M", 2, true, true));
        materials.add(new Material(191, null, "201000000", "**Sensor ACTARIS/Schlumgerger G4 c/cabo", 2, true, false));
        materials.add(new Material(192, null, "102200024", "**Emissor impuls. Elster/Magnol Z62, BK4/6 Bornier", 2, true, false));
        materials.add(new Material(193, null, "102200023", "Emissor Impulsos p/GALLUS 2000 - Ref. 5561515", 2, true, false));
        materials.add(new Material(194, null, "102200004", "**SENSOR NUOVO PIGNONI P050018", 2, true, false));
        materials.add(new Material(195, null, "300800003", "**ILOGGER ATEX V3.0 KC2 cx ISA", 1, true, true));
        materials.add(new Material(196, null, "301700009", "Equip C-Log Teste", 1, true, true));
        materials.add(new Material(197, null, "301400058", "PRT_iDisplay100.BT.230V-AO", 3, true, true));
        materials.add(new Material(198, null, "102300041", "Transformador 230Vac - 5VDC 1A Euro", 3, true, false));
        // No entry uses id 199: the first argument jumps from 198 to 200. Index-by-id arithmetic
        // shifts by two from here on; id 200, for example, sits at index 197.
        materials.add(new Material(200, null, "102200180", "Sonda Pressao Huba sem Malha", 2, true, false));
        materials.add(new Material(201, null, "301400083", "PRT_CLOG_EXLGC201", 1, true, true));
        materials.add(new Material(202, null, "301400082", "PRT_CLOG_RTU_HUBA", 2, true, true));
        materials.add(new Material(203, null, "301400086", "PRT_HUBA_SENSOR_TYCO", 2, true, false));
        materials.add(new Material(204, null, "101500103", "Siemens JunctionBox", 3, true, false));
        materials.add(new Material(205, null, "301700104", "PRT_cLog.K1.PA", 1, true, true));
        materials.add(new Material(206, null, "301700008", "Ex.clogger.KW.PA", 1, true, true));
        // The name of id 207 ends with a space, also kept in the active list.
        materials.add(new Material(207, null, "300700014", "**ILOGGER K4-CAIXA ISA ", 1, true, true));
        materials.add(new Material(208, null, "301800002", "Ex.RTU.502.H", 2, true, true));
        // Ids 209 and 212 share a name but have different codes, so grouping by name merges two
        // distinct codes.
        materials.add(new Material(209, null, "301800000", "Ex.RTU.500.RCH", 2, true, true));
        materials.add(new Material(210, null, "301700019", "Ex.cLogger.K1-R", 1, true, true));
        materials.add(new Material(211, null, "301700020", "Ex.cLogger.KW-R", 1, true, true));
        materials.add(new Material(212, null, "301800004", "Ex.RTU.500.RCH", 2, true, true));
        materials.add(new Material(213, null, "301800005", "Ex.RTU.502.HUB", 2, true, true));
        materials.add(new Material(214, null, "301800009", "Ex.RTU.502.PLUS", 2, true, true));
        materials.add(new Material(215, null, "301700023", "Ex.CLog.K1", 1, true, true));
        materials.add(new Material(216, null, "301700013", "Ex.cLog.KW", 1, true, true));
        materials.add(new Material(217, null, "301700014", "Ex.cLog.KW.915", 1, true, true));
        materials.add(new Material(218, null, "301700015", "Ex.cLog.K1.PA", 1, true, true));
        materials.add(new Material(219, null, "301700016", "Ex.cLog.KW.PA", 1, true, true));
        materials.add(new Material(220, null, "301700017", "Ex.cLog.KW.PA.915", 1, true, true));
        materials.add(new Material(221, null, "301700025", "Ex.CLog.K1C1", 1, true, true));
        // Ids 222 to 225 are true in the sixth argument, but getDummyActiveMaterials stops at id
        // 221. These four entries are therefore in neither subset. Filtering this list on the
        // sixth argument yields 130 entries, four more than the 126 the active factory returns.
        materials.add(new Material(222, null, "123456789", "Ex.Display XPTO 1", 1, true, true));
        materials.add(new Material(223, null, "123456799", "Ex.Display XPTO 2", 1, true, true));
        materials.add(new Material(224, null, "123456999", "Ex.Display XPTO 3", 1, true, true));
        materials.add(new Material(225, null, "301800021", "Ex.Display.TI.BT", 1, true, true));

        // The caller receives the freshly built list directly. Mutating it changes nothing that a
        // later call to this method returns.
        return materials;
    }

    /**
     * Returns 126 entries, each true in the sixth argument, in ascending order of the first
     * argument from 83 to 221. Their relative order matches the full list. Each tuple repeats its
     * full-list counterpart, but as new Material objects, so these are not the same instances as
     * those from getDummyMaterials. No id here also appears in getDummyInactiveMaterials.
     */
    public static List<Material> getDummyActiveMaterials()  {
        List<Material> materials = new ArrayList<>();

        // Starts at id 83, mirroring the first true entry of the full list. Leaving out the space
        // after some commas below changes only formatting, not arguments.
        materials.add(new Material(83, null, "300700118", "iLogV2.K1", 1, true, true));
        materials.add(new Material(84, null, "300700120", "iLogV2.K4", 1, true, true));
        materials.add(new Material(85, null, "300700119", "iLogV2.K4W",1, true, true));
        materials.add(new Material(86, null, "300700073", "iLogV2.K1.JR",1, true, true));
        materials.add(new Material(87, null, "300700095", "iLogV2.K1.JR.4B",1, true, true));
        materials.add(new Material(88, null, "300700082", "iLogV2.K1.SR",1, true, true));
        materials.add(new Material(89, null, "300700096", "iLogV2.K1.SR.4B",1, true, true));
        materials.add(new Material(90, null, "300700093", "iLogV2.K1.F3",1, true, true));
        materials.add(new Material(91, null, "300700105", "iLogV2.K1.F3.4B",1, true, true));
        materials.add(new Material(92, null, "300700071", "iLogV2.KW.JR",1, true, true));
        materials.add(new Material(93, null, "300700106", "iLogV2.KW.JR.4B",1, true, true));
        materials.add(new Material(94, null, "300700077", "iLogV2.KW.SR",1, true, true));
        materials.add(new Material(95, null, "300700107", "iLogV2.KW.SR.4B",1, true, true));
        materials.add(new Material(96, null, "300700094", "iLogV2.KW.F3",1, true, true));
        materials.add(new Material(97, null, "300700109", "iLogV2.KW.F3.4B",1, true, true));
        materials.add(new Material(98, null, "300700115", "iLogV2.K4W.JR",1, true, true));
        materials.add(new Material(99, null, "300700110", "iLogV2.KWPC",1, true, true));
        materials.add(new Material(100, null, "300700111", "iLogV2.KWPC.4B",1, true, true));
        materials.add(new Material(101, null, "300700061", "iLogV2.K4C4.GPRS",1, true, true));
        materials.add(new Material(102, null, "300700057", "iLogV2.K4C4.GPRS.230V",1, true, true));
        materials.add(new Material(103, null, "300700063", "iLogV2.K4C4W.GPRS",1, true, true));
        materials.add(new Material(104, null, "300700059", "iLogV2.K4C4W.GPRS.230V",1, true, true));
        materials.add(new Material(105, null, "300700112", "iLogV2.PLUS",1, true, true));
        materials.add(new Material(106, null, "300700113", "iLogV2.PLUS.4B",1, true, true));
        materials.add(new Material(107, null, "300700064", "iLogV2.PLUSC4.GPRS ",1, true, true));
        materials.add(new Material(108, null, "300700040", "iLogV2.PLUS.230V",1, true, true));
        materials.add(new Material(109, null, "300700003", "iLogV2.KWNET.GPRS",1, true, true));
        materials.add(new Material(110, null, "300700108", "iLogV2.KWNET.GPRS4B",1, true, true));
        materials.add(new Material(111, null, "300700117", "iLogV2.KWNET.GPRS4B.915",1, true, true));
        materials.add(new Material(112, null, "300700055", "iLogV2.TEK.230V(LUBV22N2FHVT3H)",1, true, true));
        materials.add(new Material(113, null, "300700078", "iLogV2.K1.JR-R",1, true, true));
        materials.add(new Material(114, null, "300700079", "iLogV2.K1.SR-R",1, true, true));
        materials.add(new Material(115, null, "300700091", "iLogV2.K1.CA-R",1, true, true));
        materials.add(new Material(116, null, "300700080", "iLogV2.KW.JR-R",1, true, true));
        materials.add(new Material(117, null, "300700081", "iLogV2.KW.SR-R",1, true, true));
        materials.add(new Material(118, null, "300700092", "iLogV2.KW.CA-R",1, true, true));
        materials.add(new Material(119, null, "300700090", "iLogV2.PLUS-R",1, true, true));
        materials.add(new Material(120, null, "300700088", "iLogV2.KWPC-R",1, true, true));
        materials.add(new Material(121, null, "300700089", "iLogV2.K3PC-R",1, true, true));
        materials.add(new Material(122, null, "300700114", "Ex.iLogV2C.K1",1, true, true));
        materials.add(new Material(123, null, "300700116", "Ex.iLogV2C.KW",1, true, true));
        materials.add(new Material(124, null, "300700022", "Ex.iLogV2C.K1.JR",1, true, true));
        materials.add(new Material(125, null, "300700086", "Ex.iLogV2C.K1.JR.4B",1, true, true));
        materials.add(new Material(126, null, "300700083", "Ex.iLogV2C.K1.SR",1, true, true));
        materials.add(new Material(127, null, "300700097", "Ex.iLogV2C.K1.SR.4B",1, true, true));
        materials.add(new Material(128, null, "300700098", "Ex.iLogV2C.K1.F3",1, true, true));
        materials.add(new Material(129, null, "300700099", "Ex.iLogV2C.K1.F3.4B",1, true, true));
        materials.add(new Material(130, null, "300700023", "Ex.iLogV2C.KW.JR",1, true, true));
        materials.add(new Material(131, null, "300700074", "Ex.iLogV2C.KW.JR.434",1, true, true));
        materials.add(new Material(132, null, "300700100", "Ex.iLogV2C.KW.JR.4B",1, true, true));
        materials.add(new Material(133, null, "300700101", "Ex.iLogV2C.KW.JR.4B.915",1, true, true));
        materials.add(new Material(134, null, "300700084", "Ex.iLogV2C.KW.SR",1, true, true));
        materials.add(new Material(135, null, "300700102", "Ex.iLogV2C.KW.SR.4B",1, true, true));
        materials.add(new Material(136, null, "300700103", "Ex.iLogV2C.KW.F3",1, true, true));
        materials.add(new Material(137, null, "300700104", "Ex.iLogV2C.KW.F3.4B",1, true, true));
        materials.add(new Material(138, null, "300600030", "Ex.RTU.400.JR",2, true, true));
        materials.add(new Material(139, null, "300600040", "Ex.RTU.400.SR",2, true, true));
        materials.add(new Material(140, null, "300600053", "Ex.RTU.400.S4",2, true, true));
        materials.add(new Material(141, null, "300600043", "Ex.RTU.400.M8",2, true, true));
        materials.add(new Material(142, null, "300600051", "Ex.RTU.400.C",2, true, true));
        materials.add(new Material(143, null, "300600037", "Ex.RTU.400.JR-AZ",2, true, true));
        materials.add(new Material(144, null, "300600052", "Ex.RTU.400.C-AZ",2, true, true));
        // Id 145 is skipped here because it is false in the sixth argument. It sits in the
        // inactive list instead.
        materials.add(new Material(146, null, "300600048", "Ex.RTU.400.PLUS",2, true, true));
        materials.add(new Material(147, null, "300600047", "Ex.RTU.402.PLUS",2, true, true));
        materials.add(new Material(148, null, "300600050", "RTU.402.NAT",2, true, true));
        materials.add(new Material(149, null, "300600049", "RTU.402.N",2, true, true));
        materials.add(new Material(150, null, "300600005", "RTU.NET100.C2",2, true, true));
        materials.add(new Material(151, null, "300600010", "Repeater 868MHz",2, true, true));
        // Ids 152, 154 and 156 are skipped between these lines because all three are false. Only
        // the true ids 153, 155 and 157 remain.
        materials.add(new Material(153, null, "300600060", "Ex.iDisplay100.BT",2, true, true));
        materials.add(new Material(155, null, "300600058", "Ex.iDisplay100.SW",2, true, true));
        materials.add(new Material(157, null, "300600057", "Ex.iDisplay100.SW-R",2, true, true));
        // Id 159 is skipped after this entry because it is false. The list then continues with 160
        // to 163.
        materials.add(new Material(158, null, "102200008", "Sensor Rochester Junior Twin Site(6320S81072E)",2, true, false));
        materials.add(new Material(160, null, "102200010", "Sensor Rochester Magnetel 8 C.M. (6320S01078C)",2, true, false));
        materials.add(new Material(161, null, "102200015", "Sensor Rochester Senior 4 C.M. (6320S41074E)",2, true, false));
        materials.add(new Material(162, null, "102200016", "Sensor Rochester Senior Twin Site (6320S81072E)",2, true, false));
        materials.add(new Material(163, null, "102200011", "Sensor Rochester Magnetel 8 S.M. (6320S01078X)",2, true, false));
        // Neither 164 (absent everywhere) nor 165 (false) appears, so the ids jump from 163 to
        // 166.
        materials.add(new Material(166, null, "102200036", "Tekelek Ultrasonic Transmitter TEK 377",2, true, false));
        materials.add(new Material(167, null, "102200090", "Sonda de Pressão Huba com Malha",2, true, false));
        materials.add(new Material(168, null, "102200051", "Sonda CABECO CNR3000-250-D, 2.5m",2, true, false));
        materials.add(new Material(169, null, "102200052", "Sonda CABECO CNR3000-190-D, 1.9m",2, true, false));
        materials.add(new Material(170, null, "102200059", "Sensor CabecoNAT 2.5m (nível, temperatura e água)",2, true, false));
        // Ids 171 to 173 are skipped because they are false. The list resumes with the true ids
        // 174 and 175.
        materials.add(new Material(174, null, "102700070", "Barreira Protecção STAHL 9002/13-252-121-041",3, true, false));

        materials.add(new Material(175, null, "102200022", "**ELÉCTRODO AccuRef 20 Copper Sulfate",3, true, false));
        // Only the two true members of the shared-code group, 176 and 177, are included here.
        // Their false siblings 178 and 179 belong to the inactive list.
        materials.add(new Material(176, null, "000000000", "iLogger Generic",3, true, true));
        materials.add(new Material(177, null, "000000000", "RTU Generic",3, true, false));
        // Jumps straight from 177 to 180, matching the full list. From here to the end, every id
        // up to 221 except 199 is present.
        materials.add(new Material(180, null, "300700065", "iLogV2.K3.PA",1, true, true));
        materials.add(new Material(181, null, "300700125", "iLogV2.U2I.GPRS.230V ",1, true, true));
        materials.add(new Material(182, null, "301700003", "Ex.cLogger.K1",1, true, true));
        materials.add(new Material(183, null, "301700004", "Ex.CLog.K1",1, true, true));
        materials.add(new Material(184, null, "301700005", "Ex.CLog.KW",1, true, true));
        materials.add(new Material(185, null, "301700006", "Ex.CLog.K1-R",1, true, true));
        materials.add(new Material(186, null, "301700007", "Ex.CLog.KW-R",1, true, true));
        materials.add(new Material(187, null, "300700130", "iLogV2.K3PC",1, true, true));
        materials.add(new Material(188, null, "301400105", "PRT_ILOGGER_ExtCom",1, true, true));
        materials.add(new Material(189, null, "102200006", "**Wika_IL-10_0,4B",2, true, false));
        materials.add(new Material(190, null, "300600054", "Ex.RTU.400.M",2, true, true));
        materials.add(new Material(191, null, "201000000", "**Sensor ACTARIS/Schlumgerger G4 c/cabo",2, true, false));
        materials.add(new Material(192, null, "102200024", "**Emissor impuls. Elster/Magnol Z62, BK4/6 Bornier",2, true, false));
        materials.add(new Material(193, null, "102200023", "Emissor Impulsos p/GALLUS 2000 - Ref. 5561515",2, true, false));
        materials.add(new Material(194, null, "102200004", "**SENSOR NUOVO PIGNONI P050018",2, true, false));
        materials.add(new Material(195, null, "300800003", "**ILOGGER ATEX V3.0 KC2 cx ISA",1, true, true));
        materials.add(new Material(196, null, "301700009", "Equip C-Log Teste",1, true, true));
        materials.add(new Material(197, null, "301400058", "PRT_iDisplay100.BT.230V-AO",3, true, true));
        materials.add(new Material(198, null, "102300041", "Transformador 230Vac - 5VDC 1A Euro",3, true, false));
        // Id 199 does not exist in any list, so the ids go from 198 to 200 here as well.
        materials.add(new Material(200, null, "102200180", "Sonda Pressao Huba sem Malha",2, true, false));
        materials.add(new Material(201, null, "301400083", "PRT_CLOG_EXLGC201",1, true, true));
        materials.add(new Material(202, null, "301400082", "PRT_CLOG_RTU_HUBA",2, true, true));
        materials.add(new Material(203, null, "301400086", "PRT_HUBA_SENSOR_TYCO",2, true, false));
        materials.add(new Material(204, null, "101500103", "Siemens JunctionBox",3, true, false));
        materials.add(new Material(205, null, "301700104", "PRT_cLog.K1.PA",1, true, true));
        materials.add(new Material(206, null, "301700008", "Ex.clogger.KW.PA",1, true, true));
        materials.add(new Material(207, null, "300700014", "**ILOGGER K4-CAIXA ISA ",1, true, true));
        materials.add(new Material(208, null, "301800002", "Ex.RTU.502.H",2, true, true));
        materials.add(new Material(209, null, "301800000", "Ex.RTU.500.RCH",2, true, true));
        materials.add(new Material(210, null, "301700019", "Ex.cLogger.K1-R",1, true, true));
        materials.add(new Material(211, null, "301700020", "Ex.cLogger.KW-R",1, true, true));
        materials.add(new Material(212, null, "301800004", "Ex.RTU.500.RCH",2, true, true));
        materials.add(new Material(213, null, "301800005", "Ex.RTU.502.HUB",2, true, true));
        materials.add(new Material(214, null, "301800009", "Ex.RTU.502.PLUS",2, true, true));
        materials.add(new Material(215, null, "301700023", "Ex.CLog.K1",1, true, true));
        materials.add(new Material(216, null, "301700013", "Ex.cLog.KW",1, true, true));
        materials.add(new Material(217, null, "301700014", "Ex.cLog.KW.915",1, true, true));
        materials.add(new Material(218, null, "301700015", "Ex.cLog.K1.PA",1, true, true));
        materials.add(new Material(219, null, "301700016", "Ex.cLog.KW.PA",1, true, true));
        materials.add(new Material(220, null, "301700017", "Ex.cLog.KW.PA.915",1, true, true));
        // The last entry is id 221. The true ids 222 to 225 in the full list are not added, so
        // this list is not exactly the true-filtered full list.
        materials.add(new Material(221, null, "301700025", "Ex.CLog.K1C1",1, true, true));

        return materials;
    }

    /**
     * Returns 93 entries, each false in the sixth argument, covering every false entry in the full
     * list: ids 1 to 82 followed by 145, 152, 159, 165, 171 to 173, 178, 179, 156 and 154.
     * Together with the active list it covers every full-list id except 222 to 225, and no id is
     * in both.
     */
    public static List<Material> getDummyInactiveMaterials() {
        List<Material> materials = new ArrayList<>();

        // Ids 1 to 82 repeat the opening block of getDummyMaterials tuple for tuple, so an edit
        // there has to be copied here.
        materials.add(new Material(1, null, "PI07000AAA", "iLogger KW", 1, false, true));
        materials.add(new Material(2, null, "PI07004AAA", "MLT100", 1, false, false));
        materials.add(new Material(3, null, "PI07400AAA", "iLogger K4", 1, false, true));
        materials.add(new Material(4, null, "PI07401AAA", "iLogger K4 Display", 1, false, true));
        materials.add(new Material(5, null, "PI07800AAA", "iLogger Plus", 1, false, true));
        materials.add(new Material(6, null, "PI02518AAA", "RTU IND 300 -R 433Mhz", 2, false, true));
        materials.add(new Material(7, null, "PI06000AAA", "RTU IND 400 -R 868Mhz", 2, false, true));
        materials.add(new Material(8, null, "PI06010AAA", "RTU IND 400 -C Cabeco", 2, false, true));
        materials.add(new Material(9, null, "PI06100AAA", "RTU IND 400 -M", 2, false, true));
        materials.add(new Material(10, null, "PI06111AAA", "RTU IND 400 -P 12V", 2, false, true));
        materials.add(new Material(11, null, "PI03651AAA", "CABO MOEDA MLT100", 2, false, false));
        materials.add(new Material(12, null, "PI03650AAA", "CABO CABECO", 2, false, false));
        materials.add(new Material(13, null, "MP0000003A", "LITHIUM BATTERY 3,6 7Ah ER26500 TYPE C", 3, false, false));
        materials.add(new Material(14, null, "MP0000026A", "Sensor Rochester J/S", 2, false, false));
        materials.add(new Material(15, null, "MP0000026B", "Sensor Rochester J/S (c/cabo 3M)", 2, false, false));
        materials.add(new Material(16, null, "MP0000027A", "Dial Junior", 2, false, false));
        materials.add(new Material(17, null, "MP0000029A", "Sensor Rochester Magnetel 8 Straddle mount", 2, false, false));
        materials.add(new Material(18, null, "MP0000032A", "TRANSM IL-10 0,4B 4/20mA CAB5M EEXII WIKA", 2, false, false));
        materials.add(new Material(19, null, "MP0000037A", "SENSOR WIKA 2,5 BAR 7718256", 2, false, false));
        materials.add(new Material(20, null, "MP0000038A", "SENSOR WIKA 16 BAR 7760171", 2, false, false));
        // The duplicate pair of ids 20 and 21 is kept here too, so code- or name-based
        // de-duplication of this list also loses one of them.
        materials.add(new Material(21, null, "MP0000038A", "SENSOR WIKA 16 BAR 7760171", 2, false, false));
        materials.add(new Material(22, null, "MP0000030A", "Magnetel 8 Center", 2, false, false));
        materials.add(new Material(23, null, "MP0000031A", "Magnetel 4", 2, false, false));
        materials.add(new Material(24, null, "MP0000035A", "Rochester Senior 4", 2, false, false));
        materials.add(new Material(25, null, "PI03652AAA", "Cabo Nuevo Pignoni", 3, false, false));
        materials.add(new Material(26, null, "PI01200AAA", "iGás R 433MHZ", 1, false, true));
        materials.add(new Material(27, null, "PI01200AAB", "iGás R 868MHZ", 1, false, true));
        materials.add(new Material(28, null, "PI06000BAA", "RTU IND 400 -MAG 8", 2, false, true));
        materials.add(new Material(29, null, "PI06756AAA", "iGás Cabo Sony", 3, false, true));
        materials.add(new Material(30, null, "PI06756AAB", "iGás Cabo WaveCom", 3, false, true));
        materials.add(new Material(31, null, "PI07040AAA", "iLogger C4", 1, false, true));
        materials.add(new Material(32, null, "PI07440AAA", "iLogger KC4", 1, false, true));
        materials.add(new Material(33, null, "PI07444AAB", "iLogger KWC4", 1, false, true));
        materials.add(new Material(34, null, "PI08000AAA", "iLogger V3 KCW", 1, false, true));
        materials.add(new Material(35, null, "PI08220AAA", "iLogger V3 KC2", 1, false, true));
        materials.add(new Material(36, null, "PI07119AAA", "Repeater", 3, false, false));
        materials.add(new Material(37, null, "PI7001AAA", "KW Display", 1, false, true));
        materials.add(new Material(38, null, "MP0000027B", "SENSOR ROCHESTER JUNIOR TWIN SITE", 2, false, false));
        materials.add(new Material(39, null, "MP0000028B", "SENSOR ROCHESTER SENIOR TWIN SITE", 2, false, false));
        materials.add(new Material(40, null, "MP0000211A", "ELÉCTRODO AccuRef 20 Copper Sulfate", 3, false, false));
        materials.add(new Material(41, null, "PI06000BAA", "RTU IND400-R MAG8 CENTERLINE", 2, false, true));
        materials.add(new Material(42, null, "PI07300AAA", "ILOGGER K3-PC", 1, false, true));
        materials.add(new Material(43, null, "PI07000NAB", "iLogger kWNet", 1, false, true));
        materials.add(new Material(44, null, "PI07004AAA", "iLogger MLT100", 1, false, true));
        materials.add(new Material(45, null, "PI07000AAB", "iLogger KW-Antena Exterior", 1, false, true));
        materials.add(new Material(46, null, "PI07000NAB", "iLogger KW-Antena Exterior NM", 1, false, true));
        materials.add(new Material(47, null, "PI07001AAA", "iLogger KW AZT DISPLAY", 1, false, true));
        materials.add(new Material(48, null, "PI07001AAB", "iLogger KW DISPLAY AE", 1, false, true));
        materials.add(new Material(49, null, "PI07400AAB", "iLogger K4-CX-ISA", 1, false, true));
        materials.add(new Material(50, null, "PI07440AAA", "iLogger K4C4", 1, false, true));
        materials.add(new Material(51, null, "PI08000AAA", "iLogger ATEX V3.0 KCW", 1, false, true));
        materials.add(new Material(52, null, "PI08220AAA", "iLogger ATEX V3.0 KC2", 1, false, true));
        materials.add(new Material(53, null, "PI08220AAB", "iLogger KC2  CX-ISA", 1, false, true));

        materials.add(new Material(54, null, "PI07019AAA", "REPEATER 868MHz", 3, false, false));
        materials.add(new Material(55, null, "MP0000030A", "Sensor Rochester Magnetel 8 C.M.", 2, false, false));
        materials.add(new Material(56, null, "MP0000035A", "Sensor Rochester Senior 4 Center Line", 2, false, false));
        // The shared-code pairs from the full list (for example ids 7 and 57, or ids 8 and 59) are
        // both in this list, so a lookup by code within the inactive subset can still return two
        // entries.
        materials.add(new Material(57, null, "PI06000AAA", "RTU IND400-R JUNIOR", 2, false, true));
        materials.add(new Material(58, null, "PI06000RAA", "RTU IND400-R JUNIOR AZOTEA", 2, false, true));
        materials.add(new Material(59, null, "PI06010AAA", "RTU IND400-C CABECO", 2, false, true));
        materials.add(new Material(60, null, "PI06010RAA", "RTU IND400-C CABECO AZOTEA", 2, false, true));
        materials.add(new Material(61, null, "PI06000DAA", "RTU IND400-R SENIOR 4", 2, false, true));
        materials.add(new Material(62, null, "PI06000FAA", "RTU IND400-R MAG4", 2, false, true));
        materials.add(new Material(63, null, "PI06000EAA", "RTU IND400-R SENIOR", 2, false, true));
        materials.add(new Material(64, null, "PI07000MAA", "iLogger KW-NetMeter GPRS", 1, false, true));
        materials.add(new Material(65, null, "PI07000MAB", "iLogger KW-NetMeter Caixa ISA", 1, false, true));
        materials.add(new Material(66, null, "PI07042ACA", "iLogger VEEDER-ROOT 230V", 1, false, true));
        materials.add(new Material(67, null, "PI07045AAA", "iLogger VEEDER-ROOT 230V TEKELEK", 1, false, true));
        materials.add(new Material(68, null, "PI07440GAA", "iLogger K4C4 GPRS", 1, false, true));
        materials.add(new Material(69, null, "PI07800AAB", "iLogger PLUS - CAIXA ISA", 1, false, true));
        materials.add(new Material(70, null, "PI07840GAA", "iLogger Plus CNT GPRS", 1, false, true));
        materials.add(new Material(71, null, "PI07840GAB", "iLogger Plus CNT GPRS - CAIXA ISA", 1, false, true));
        materials.add(new Material(72, null, "301300000", "iDisplay 100 ExnRAIRS (SP)", 2, false, true));
        materials.add(new Material(73, null, "301000013", "iLogger V2 KW Remote Display", 1, false, true));
        materials.add(new Material(74, null, "301400000", "iLogger TK", 1, false, true));
        materials.add(new Material(75, null, "102200036", "Tekelek Ultrasonic Transmitter", 2, false, true));
        materials.add(new Material(76, null, "300700018", "iloggerV2_plus230V", 1, false, true));
        materials.add(new Material(77, null, "102700070", "Barreira de protecção STAHL 9002/13-252-121-041", 3, false, false));
        materials.add(new Material(78, null, "300600016", "NetMeter C2 868MHz Nuovo Pignoni", 2, false, true));
        materials.add(new Material(79, null, "300600015", "NetMeter C2 868MHz Magnol", 2, false, true));
        materials.add(new Material(80, null, "300600012", "NetMeter C2 868MHz Actaris", 2, false, true));
        materials.add(new Material(81, null, "300700004", "iLogger KW-Antena Exterior NM cx ISA", 1, false, true));
        // Id 82 is the inactive half of a code and name that id 138 also uses in the active list.
        materials.add(new Material(82, null, "300600030", "Ex.RTU.400.JR", 2, false, true));

         // The remaining false ids from the later part of the full list follow in ascending order
         // up to 179, except 154 and 156, which come last.
         materials.add(new Material(145, null, "300600046", "(Rev 300600054) Ex.RTU.400.M", 2, false, true));
        materials.add(new Material(152, null, "300600045", "Ex.RTU.400.JR.434", 2, false, true));
        materials.add(new Material(159, null, "102200102", "Sensor Rochester Junior Twin Site (cabo 3m)", 2, false, false));
        materials.add(new Material(165, null, "201000005", "Sensor Rochester Senior 4 C.M. (F3) (6320S41074E)", 2, false, false));
        materials.add(new Material(171, null, "101400021", "8-5179 TEK377A 2 Plastic Adaptor", 3, false, false));
        materials.add(new Material(172, null, "200700029", "Acessórios para iLogV2.KW.PC", 3, false, false));
        materials.add(new Material(173, null, "200700030", "Acessórios para iLogV2.PLUSxx", 3, false, false));

        // These two are the false members of the shared-code group whose other members, 176 and
        // 177, are in the active list.
        materials.add(new Material(178, null, "000000000", "Sensor Generic", 3, false, false));
        materials.add(new Material(179, null, "000000000", "Generic", 3, false, false));

        // Appended after 179 in descending order, so this list is not sorted by the first
        // argument. A caller that needs id order must sort it, which moves these two to positions
        // 85 and 86 (0-based), right after id 152.
        materials.add(new Material(156, null, "300600059", "Ex.iDisplay100.SW.915", 2, false, true));
        materials.add(new Material(154, null, "300600061", "Ex.iDisplay100.BT.915", 2, false, true));

        // The caller gets a new list on every call, so sorting or filtering it in place leaves
        // later calls unaffected.
        return materials;
    }
}
