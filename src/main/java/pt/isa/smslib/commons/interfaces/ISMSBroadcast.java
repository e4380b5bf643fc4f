/*
 * Marker subtype of IBroadcast for SMS transports, implemented by SmsBroadcast.
 */
package pt.isa.smslib.commons.interfaces;

public interface ISMSBroadcast  extends IBroadcast {	

}
