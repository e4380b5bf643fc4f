package pt.isa.smslib.ILoggerProxy.messages;

import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerMessage;
import pt.isa.smslib.commons.enums.TypeProtocol;

/**
 * Control code ABCDI (Set-up)
 */
public class SetUpMessage extends AMessage implements ILoggerMessage {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pt.isa.smslib.commons.interfaces.IMessage#encodeMessage(java.lang.String,
	 * pt.isa.smslib.commons.enums.TypeProtocol, boolean)
	 */
	@Override
	public String encodeMessage(String commadsSeparatedBySpace, TypeProtocol typeProtocol, boolean isToValidateSid) {
		// Null or empty commands produce no message and leave the SID settings untouched.
		if (commadsSeparatedBySpace == null || commadsSeparatedBySpace.isEmpty()) {
			return null;
		}

		// Stored so the later decode can require the reply to echo this SID.
		this.setIsToValidateSid(isToValidateSid);
		if (isToValidateSid) {
			// Get SID number, from script!
			this.setSidLocal(getLocalSid(commadsSeparatedBySpace));
		}

		// Example: "SID:1234 SQ:1" becomes "ABCDI SID:1234 SQ:1".
		return "ABCDI " + commadsSeparatedBySpace;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pt.isa.smslib.commons.interfaces.IMessage#decodeMessage(java.lang.String)
	 */
	@Override
	public ILoggerMessage decodeMessage(String msgDecoded) {

		// ISA is tried first; a Repsol setup check runs only when the "ABCDS" prefix is absent.
		// Any parsing exception yields null instead of this message.
		try {
			// Verify if incoming msg is from ISA Logger Protocol!
			if (this.isReceiveStatusMessageProtocolISA(msgDecoded)) {
				this.loggerProtocolIsa.DecodeHandler(msgDecoded);
			}
			// Verify if incoming msg is from Setup Request Repsol Logger
			// Protocol!
			else if (this.isReceiveStatusMessageFromSetupRequestProtocolRepsol(msgDecoded)) {
				this.loggerProtocolRepsol.DecodeHandler(msgDecoded);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	/**
	 * Returns the value of the first piece whose key is "SID" in any case, e.g. "sid:77" gives
	 * "77"; pieces with more or fewer than one colon are ignored.
	 */
	private String getLocalSid(String commandMessage) {
		String result = null;
		if (commandMessage == null || commandMessage.isEmpty()) {
			return result;
		}
		String[] pieces = commandMessage.split(" ");
		// process all message pieces
		for (int i = 0; i < pieces.length; i++) {
			String[] pieceSubAttributes = pieces[i].split(":");
			if (pieceSubAttributes.length == 2) {
				String commandsParameter = pieceSubAttributes[0];
				result = pieceSubAttributes[1];

				if (commandsParameter.length() == 3 && commandsParameter.substring(0, 3).toUpperCase().equals("SID")) {
					return result;
				}
			}
		}

		return null;
	}
}
