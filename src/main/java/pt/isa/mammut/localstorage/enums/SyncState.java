/*
 * Values held in Job.syncState, set through its constructors or setSyncState.
 */
package pt.isa.mammut.localstorage.enums;

public enum SyncState {
    SYNCED, NOT_SYNCED, PHOTOS_NOT_SYNCED
}
