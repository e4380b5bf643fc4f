/*
 * Two exception type constants; name() gives each one as plain text.
 */
package pt.isa.mammut.localstorage.enums;

public enum ExceptionTypes {
    SQLITEEXCEPTION, EXCEPTION
}
