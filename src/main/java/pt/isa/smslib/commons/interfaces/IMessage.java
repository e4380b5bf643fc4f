/*
 * Message that decodes itself from a coded string and encodes commands for a given TypeProtocol,
 * taking a validation flag.
 */
package pt.isa.smslib.commons.interfaces;

import pt.isa.smslib.commons.enums.TypeProtocol;

public interface IMessage<T>   {
	
	public T decodeMessage(String codedMessage);
	
	public String encodeMessage(String commadsSeparatedBySpace, TypeProtocol typeProtocol, boolean isToValidateSid);
	
	
}
