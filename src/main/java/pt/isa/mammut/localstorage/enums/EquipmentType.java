/*
 * Equipment kinds; FaultyEquipment stores one and queries it by name().
 */
package pt.isa.mammut.localstorage.enums;

public enum EquipmentType {
    UNIT, TANK, DISPLAY, METER
}
