/*
 * Supplies the fixed list of sensor types served by the mock service, built anew on each call. The
 * list holds two parallel blocks of 26 entries: ids 1 to 26 and ids 101 to 126, where id n+100
 * reuses the letter of id n. Within each block all 26 letters differ, so a letter plus the first
 * boolean picks one entry, while the two-character code alone is unique across the whole list.
 */
package pt.isa.mammut.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.network.models.SensorType;

/**
 * Abstract and static-only, so it is used without instantiation.
 */
public abstract class MockSensorTypes {

    /**
     * In every entry the third argument equals the id, both numeric arguments after the
     * description are 0, and the last boolean is true.
     */
    public static List<SensorType> getDummySensorTypes() {
        List<SensorType> sensorTypes = new ArrayList<>();
        // First block: the code is C plus the letter and the first boolean is false; for example
        // id 8 has letter Q and code CQ.
        sensorTypes.add(new SensorType(1 , "V" , 1 , "Tensão (Genérico)", 0 , 0 , "CV" , false , true));
        sensorTypes.add(new SensorType(2 , "R" , 2 , "Rochester Júnior", 0 , 0 , "CR" , false , true));
        sensorTypes.add(new SensorType(3 , "S" , 3 , "Rochester Sénior", 0 , 0 , "CS" , false , true));
        sensorTypes.add(new SensorType(4 , "H" , 4 , "Magnetel", 0 , 0 , "CH" , false , true));
        sensorTypes.add(new SensorType(5 , "C" , 5 , "Cabeco", 0 , 0 , "CC" , false , true));
        sensorTypes.add(new SensorType(6 , "I" , 6 , "4-20mA", 0 , 0 , "CI" , false , true));
        sensorTypes.add(new SensorType(7 , "J" , 7 , "0-20mA", 0 , 0 , "CJ" , false , true));
        sensorTypes.add(new SensorType(8 , "Q" , 8 , "Pressão 2,5 bar", 0 , 0 , "CQ" , false , true));
        sensorTypes.add(new SensorType(9 , "L" , 9 , "Pressão 6 bar", 0 , 0 , "CL" , false , true));
        sensorTypes.add(new SensorType(10 , "P" , 10 , "Pressão 16 bar", 0 , 0 , "CP" , false , true));
        sensorTypes.add(new SensorType(11 , "O" , 11 , "Pressão 25 bar", 0 , 0 , "CO" , false , true));
        sensorTypes.add(new SensorType(12 , "D" , 12 , "Digital", 0 , 0 , "CD" , false , true));
        sensorTypes.add(new SensorType(13 , "M" , 13 , "Contador", 0 , 0 , "CM" , false , true));
        sensorTypes.add(new SensorType(14 , "N" , 14 , "NetMeter", 0 , 0 , "CN" , false , true));
        sensorTypes.add(new SensorType(15 , "T" , 15 , "Temperatura", 0 , 0 , "CT" , false , true));
        sensorTypes.add(new SensorType(16 , "B" , 16 , "Bateria", 0 , 0 , "CB" , false , true));
        sensorTypes.add(new SensorType(17 , "G" , 17 , "128bits Proporcional", 0 , 0 , "CG" , false , true));
        sensorTypes.add(new SensorType(18 , "U" , 18 , "Ultrasónico", 0 , 0 , "CU" , false , true));
        sensorTypes.add(new SensorType(19 , "K" , 19 , "CKON", 0 , 0 , "CK" , false , true));
        sensorTypes.add(new SensorType(20 , "X" , 20 , "Rochester (Vertical)", 0 , 0 , "CX" , false , true));
        sensorTypes.add(new SensorType(21 , "E" , 21 , "Pressão (0-5V)", 0 , 0 , "CE" , false , true));
        sensorTypes.add(new SensorType(22 , "A" , 22 , "Cotrako (Horizontal)", 0 , 0 , "CA" , false , true));
        sensorTypes.add(new SensorType(23 , "F" , 23 , "Cotrako (Vertical)", 0 , 0 , "CF" , false , true));
        sensorTypes.add(new SensorType(24 , "W" , 24 , "SmartMeter", 0 , 0 , "CW" , false , true));
        sensorTypes.add(new SensorType(25 , "Y" , 25 , "Corrente 4-20mA 10bits", 0 , 0 , "CY" , false , true));
        sensorTypes.add(new SensorType(26 , "Z" , 26 , "Keller", 0 , 0 , "CZ" , false , true));
        // Second block: the code is W plus the letter and the first boolean is true, so id 108 has
        // letter Q and code WQ. Most descriptions are the first block's text with an "(R) "
        // prefix, but ids 101, 110, 116 and 119 carry their own text.
        sensorTypes.add(new SensorType(101 , "V" , 101 , "Rádio (Genérico)", 0 , 0 , "WV" , true , true));
        sensorTypes.add(new SensorType(102 , "R" , 102 , "(R) Rochester Júnior", 0 , 0 , "WR" , true , true));
        sensorTypes.add(new SensorType(103 , "S" , 103 , "(R) Rochester Sénior", 0 , 0 , "WS" , true , true));
        sensorTypes.add(new SensorType(104 , "H" , 104 , "(R) Magnetel", 0 , 0 , "WH" , true , true));
        sensorTypes.add(new SensorType(105 , "C" , 105 , "(R) Cabeco", 0 , 0 , "WC" , true , true));
        sensorTypes.add(new SensorType(106 , "I" , 106 , "(R) 4-20mA", 0 , 0 , "WI" , true , true));
        sensorTypes.add(new SensorType(107 , "J" , 107 , "(R) 0-20mA", 0 , 0 , "WJ" , true , true));
        // Ids 108, 109, 111, 115 and 117 all share the description "(R) Reservado", so the
        // description cannot be used to identify an entry.
        sensorTypes.add(new SensorType(108 , "Q" , 108 , "(R) Reservado", 0 , 0 , "WQ" , true , true));
        sensorTypes.add(new SensorType(109 , "L" , 109 , "(R) Reservado", 0 , 0 , "WL" , true , true));
        sensorTypes.add(new SensorType(110 , "P" , 110 , "(R) Repeater", 0 , 0 , "WP" , true , true));
        sensorTypes.add(new SensorType(111 , "O" , 111 , "(R) Reservado", 0 , 0 , "WO" , true , true));
        sensorTypes.add(new SensorType(112 , "D" , 112 , "(R) Digital", 0 , 0 , "WD" , true , true));
        sensorTypes.add(new SensorType(113 , "M" , 113 , "(R) Contador", 0 , 0 , "WM" , true , true));
        sensorTypes.add(new SensorType(114 , "N" , 114 , "(R) NetMeter", 0 , 0 , "WN" , true , true));
        sensorTypes.add(new SensorType(115 , "T" , 115 , "(R) Reservado", 0 , 0 , "WT" , true , true));
        sensorTypes.add(new SensorType(116 , "B" , 116 , "(R) Display - Static", 0 , 0 , "WB" , true , true));
        sensorTypes.add(new SensorType(117 , "G" , 117 , "(R) Reservado", 0 , 0 , "WG" , true , true));
        sensorTypes.add(new SensorType(118 , "U" , 118 , "(R) Ultrasónico", 0 , 0 , "WU" , true , true));
        sensorTypes.add(new SensorType(119 , "K" , 119 , "(R) Display Azoteias", 0 , 0 , "WK" , true , true));
        sensorTypes.add(new SensorType(120 , "X" , 120 , "(R) Rochester (Vertical)", 0 , 0 , "WX" , true , true));
        sensorTypes.add(new SensorType(121 , "E" , 121 , "(R) Pressão (0-5V)", 0 , 0 , "WE" , true , true));
        sensorTypes.add(new SensorType(122 , "A" , 122 , "(R) Cotrako (Horizontal)", 0 , 0 , "WA" , true , true));
        sensorTypes.add(new SensorType(123 , "F" , 123 , "(R) Cotrako (Vertical)", 0 , 0 , "WF" , true , true));
        sensorTypes.add(new SensorType(124 , "W" , 124 , "(R) SmartMeter", 0 , 0 , "WW" , true , true));
        sensorTypes.add(new SensorType(125 , "Y" , 125 , "(R) Corrente 4-20mA 10bits", 0 , 0 , "WY" , true , true));
        sensorTypes.add(new SensorType(126 , "Z" , 126 , "(R) Keller", 0 , 0 , "WZ" , true , true));

        // Entries come back in insertion order, with the whole first block before the second.
        return sensorTypes;
    }
}
