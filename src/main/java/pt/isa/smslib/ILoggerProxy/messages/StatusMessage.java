package pt.isa.smslib.ILoggerProxy.messages;

import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerMessage;
import pt.isa.smslib.commons.enums.TypeProtocol;

/**
 * Control code ABCDGS (Status request)
 */
public class StatusMessage extends AMessage implements ILoggerMessage {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pt.isa.smslib.commons.interfaces.IMessage#encodeMessage(java.lang.String,
	 * pt.isa.smslib.commons.enums.TypeProtocol, boolean)
	 */
	@Override
	public String encodeMessage(String commadsSeparatedBySpace, TypeProtocol typeProtocol, boolean isToValidateSid) {
		// Without a protocol the set-up code is sent instead of a status request.
		if (typeProtocol == null) {
			return "ABCDI ";
		}
		// Any protocol other than ISA gets the Repsol status request code.
		if (typeProtocol.toString().equals(TypeProtocol.ISA.toString())) {
			return "ABCDS";
		} else {
			return "ABCDGS";
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pt.isa.smslib.commons.interfaces.IMessage#decodeMessage(java.lang.String)
	 */
	@Override
	public ILoggerMessage decodeMessage(String msgDecoded) {

		// Same as the setup decode, but the Repsol branch uses the status-request field check.
		try {
			// Verify if incoming msg is from ISA Logger Protocol!
			if (this.isReceiveStatusMessageProtocolISA(msgDecoded)) {
				this.loggerProtocolIsa.DecodeHandler(msgDecoded);
			}
			// Verify if incoming msg is from Status Request Repsol Logger
			// Protocol!
			else if (this.isReceiveStatusMessageFromStatusRequestProtocolRepsol(msgDecoded)) {
				this.loggerProtocolRepsol.DecodeHandler(msgDecoded);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

}
