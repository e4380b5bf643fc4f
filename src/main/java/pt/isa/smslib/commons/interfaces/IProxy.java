/*
 * Marker type that binds a message type to a broadcast type and declares no methods.
 */
package pt.isa.smslib.commons.interfaces;

public interface IProxy<M extends IMessage, T extends IBroadcast> {

}
