package pt.isa.smslib.commons.enums;

/**
 * <p>
 * Enum used to define the protocol used to encode the messages.
 * </p>
 */
public enum TypeProtocol{
	ISA,
	Repsol
	
}
