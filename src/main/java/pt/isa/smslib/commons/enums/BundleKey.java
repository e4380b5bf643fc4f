/*
 * Enum with exactly two named keys: SENDSMSPHONE and SENDSMSTEXT.
 */
package pt.isa.smslib.commons.enums;

public enum BundleKey {
	SENDSMSPHONE,
	SENDSMSTEXT
}
