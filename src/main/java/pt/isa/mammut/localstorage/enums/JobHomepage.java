/*
 * Three constants, with ordinals 0 to 2 in declaration order.
 */
package pt.isa.mammut.localstorage.enums;

public enum JobHomepage {
    PENDING, STARTED, CLOSED
}
