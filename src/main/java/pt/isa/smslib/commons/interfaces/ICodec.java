/*
 * Builds messages of type T for a MessageType, either by encoding or by decoding a string.
 */
package pt.isa.smslib.commons.interfaces;

import pt.isa.smslib.commons.enums.MessageType;

public interface ICodec<T extends  IMessage> {
	
	T Encode(MessageType mtype);	
	
	T Decode(MessageType mtype, String message);
	
}
