/*
 * Base for logger messages. Its checks sort an incoming text into the ISA or Repsol protocol,
 * record the result in typeProtocol, and create the matching decoder on the first match so a
 * subclass can call its DecodeHandler. A failed check sets typeProtocol to null. The SID fields
 * are set by the setup subclass while encoding and read by the Repsol setup check, so encoding
 * must come first for SID validation to apply.
 */
package pt.isa.smslib.ILoggerProxy.messages;

import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolIsa;
import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolRepsol;
import pt.isa.smslib.commons.enums.TypeProtocol;

public class AMessage {
	/**
	 * Null whenever the last check failed; otherwise the protocol of the last matched text.
	 */
	TypeProtocol typeProtocol;
	LoggerProtocolIsa loggerProtocolIsa;
	LoggerProtocolRepsol loggerProtocolRepsol;

	/**
	 * When true, the Repsol setup check also requires sidLocal to be non-empty and to appear in
	 * the text.
	 */
	boolean isToValidateSid;
	String sidLocal;

	/**
	 * Verify if incoming msg is from ISA Logger Protocol
	 * 
	 * @param message
	 * @return boolean value
	 */
	public boolean isReceiveStatusMessageProtocolISA(String message) {
		// Case-insensitive five-character prefix test; e.g. "abcds C1:00" passes, while "ABCD"
		// fails on length.
		if (message == null || message.length() < 5 || !message.toUpperCase().startsWith("ABCDS")) {
			this.setTypeProtocol(null);
			return false;
		} else {
			this.setTypeProtocol(TypeProtocol.ISA);
			// Created once and reused, so repeated decodes on the same message object write into
			// the same decoder.
			if (loggerProtocolIsa == null) {
				loggerProtocolIsa = new LoggerProtocolIsa();
			}
		}
		return true;
	}

	/**
	 * Verify if incoming msg is from Setup Request from Repsol Logger Protocol
	 * 
	 * @param message
	 * @return
	 */
	protected boolean isReceiveStatusMessageFromSetupRequestProtocolRepsol(String message) {
		boolean isValid = false;

		if (message == null || message.isEmpty()) {
			this.setTypeProtocol(null);
			return false;
		}

		String[] pieces = message.split(" ");

		// The second space-separated token must start with "1:"; e.g. "X 1:057 SQ:17" gives
		// pieces[1] = "1:057", and "SQ:" may appear anywhere in the text.
		if (pieces.length > 1) {
			if (this.isToValidateSid()) {
				// Repsol Protocol
				if (this.getSidLocal() != null && !this.getSidLocal().isEmpty() &&
						pieces[1].startsWith("1:") && message.toUpperCase().contains(this.getSidLocal().toUpperCase()) &&
						message.toUpperCase().contains("SQ:")) {
					isValid = true;
				}
			} else {
				// Repsol Protocol
				if (pieces[1].startsWith("1:") && message.toUpperCase().contains("SQ:")) {
					isValid = true;
				}
			}
		}

		if (!isValid) {
			this.setTypeProtocol(null);
			return false;
		}

		this.setTypeProtocol(TypeProtocol.Repsol);
		if (loggerProtocolRepsol == null) {
			loggerProtocolRepsol = new LoggerProtocolRepsol();
		}

		return true;
	}

	/**
	 * Verify if incoming msg is from Request Status from Repsol Logger Protocol
	 * 
	 * @param message
	 * @return
	 */
	protected boolean isReceiveStatusMessageFromStatusRequestProtocolRepsol(String message) {

		// Needs a length of 17 or more and all five keys somewhere in the text, compared in upper
		// case; their order is not checked.
		if (message == null || message.length() < 17 || !message.toUpperCase().contains("VBATT:") ||
				!message.toUpperCase().contains("DAT:") || !message.toUpperCase().contains("SQ:") ||
				!message.toUpperCase().contains("MEM:") ||
				!message.toUpperCase().contains("VER:")) {
			this.setTypeProtocol(null);
			return false;
		} else {
			this.setTypeProtocol(TypeProtocol.Repsol);
			if (loggerProtocolRepsol == null) {
				loggerProtocolRepsol = new LoggerProtocolRepsol();
			}
		}
		return true;
	}

	public TypeProtocol getTypeProtocol() {
		return typeProtocol;
	}

	public void setTypeProtocol(TypeProtocol typeProtocol) {
		this.typeProtocol = typeProtocol;
	}

	public LoggerProtocolIsa getLoggerProtocolIsa() {
		return loggerProtocolIsa;
	}

	public void setLoggerProtocolIsa(LoggerProtocolIsa loggerProtocolIsa) {
		this.loggerProtocolIsa = loggerProtocolIsa;
	}

	public LoggerProtocolRepsol getLoggerProtocolRepsol() {
		return loggerProtocolRepsol;
	}

	public void setLoggerProtocolRepsol(LoggerProtocolRepsol loggerProtocolRepsol) {
		this.loggerProtocolRepsol = loggerProtocolRepsol;
	}

	public String getSidLocal() {
		return sidLocal;
	}

	public void setSidLocal(String sidLocal) {
		this.sidLocal = sidLocal;
	}

	public boolean isToValidateSid() {
		return isToValidateSid;
	}

	public void setIsToValidateSid(boolean isToValidateSid) {
		this.isToValidateSid = isToValidateSid;
	}
}
