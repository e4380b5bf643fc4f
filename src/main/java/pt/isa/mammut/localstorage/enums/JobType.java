/*
 * Two job type constants; Job itself keeps its type as a String.
 */
package pt.isa.mammut.localstorage.enums;

public enum JobType {
    INSTALLATION, MAINTENANCE
}
