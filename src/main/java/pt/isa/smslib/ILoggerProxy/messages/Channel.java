/*
 * Holds one channel's readings keyed by its number string: value (C), radio ID (R) and radio
 * quality (Q). The ISA decoder fills these from separate tokens and merges them by channel number.
 */
package pt.isa.smslib.ILoggerProxy.messages;

/**
 * 
 * ex: [C5:00 R5:1970081209 57]
 */
public class Channel {
	String channelNumber;
	String channelValue;// C
	String channnelRadioID;// R
	String channnelQualityRadio;// Q
	/**
	 * Set by the ISA decoder: false when the value starts with "INV", true otherwise.
	 */
	boolean isComplete;

	/**
	 * Only the number is set; the three readings stay null until a setter fills them.
	 */
	public Channel(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getChannelValue() {
		return channelValue;
	}

	public void setChannelValue(String channelValue) {
		this.channelValue = channelValue;
	}

	public String getChannnelRadioID() {
		return channnelRadioID;
	}

	public void setChannnelRadioID(String channnelRadioID) {
		this.channnelRadioID = channnelRadioID;
	}

	public String getChannnelQualityRadio() {
		return channnelQualityRadio;
	}

	public void setChannnelQualityRadio(String channnelQualityRadio) {
		this.channnelQualityRadio = channnelQualityRadio;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
}
