/*
 * Four tank type constants, with ordinals 0 to 3 in declaration order.
 */
package pt.isa.mammut.localstorage.enums;

public enum TankTypes {
    AERIAL, UNDERGROUND, ROOFTOP, VERTICAL
}
