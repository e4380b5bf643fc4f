package pt.isa.smslib.commons.enums;

/**
 * <p>
 * Enum used to define which kind of message is encoded or decoded.
 * </p>
 * @see pt.isa.smslib.commons.AProxy
 */
public enum MessageType {
	/**STATUS. Status message of the unit */
	STATUS,
	/**SETUP. Setup message for the unit */
	SETUP
	
}
