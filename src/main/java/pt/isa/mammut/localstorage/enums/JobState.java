/*
 * States held in Job.state; ordinals follow declaration order, starting from CLOSED.
 */
package pt.isa.mammut.localstorage.enums;

public enum JobState {
    CLOSED, CANCELED, OPEN
}
