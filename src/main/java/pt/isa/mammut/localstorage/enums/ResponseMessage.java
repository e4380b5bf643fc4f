/*
 * Three message constants; name() returns each one's text exactly as written.
 */
package pt.isa.mammut.localstorage.enums;

public enum ResponseMessage {
    JOB_CLOSED_WITH_SUCCESS, JOB_CANCELED_WITH_SUCCESS, PHOTO_UPLOADED_WITH_SUCCESS
}
