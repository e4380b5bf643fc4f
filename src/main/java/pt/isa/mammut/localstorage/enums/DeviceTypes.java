/*
 * Three device type constants, with ordinals 0 to 2 in declaration order.
 */
package pt.isa.mammut.localstorage.enums;

public enum DeviceTypes {
    TANK, DISPLAY, METER
}
