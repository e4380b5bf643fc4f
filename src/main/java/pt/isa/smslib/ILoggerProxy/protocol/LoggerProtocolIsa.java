package pt.isa.smslib.ILoggerProxy.protocol;

import java.util.ArrayList;
import java.util.List;

import pt.isa.smslib.ILoggerProxy.messages.Channel;

/**
 * Parser state for ISA logger replies; repeated decodes overwrite scalar fields and merge channels
 * by number.
 */
public class LoggerProtocolIsa {
	// 01 byte space: Sender code
	/**
	 * A string of four characters identifying the sender’s origin
	 */
	String code;
	// 02 byte space: Message Type
	/**
	 * <b>S - Instrument status info </b> Sent by the instrument in order to inform
	 * the system of its current status
	 * <p>
	 * <b>J - Instrument report info</b> Sent by the system in order to configure
	 * the instrument channels
	 */
	String messageType;
	// 03 byte space
	/**
	 * Instrument serial number
	 */
	String numSerie;

	// 04... Channel info
	/**
	 * Channel info
	 */
	List<Channel> channelList;

	/**
	 * Signal strength level
	 */
	String networkSignal;

	/**
	 * Battery
	 */
	String battery;

	/**
	 * RTC date and time
	 */
	String clock;

	/**
	 * Firmware version
	 */
	String firmwareVersion;

	/**
	 * Radio signal strength value
	 */
	String RSSIvalue;

	/**
	 * Radio identification
	 */
	String radioID;

	/**
	 * Internal memory status
	 */
	String memoryState;

	/**
	 * ABCDS C1:00 C2:00 C3:00 C4:00 C5:00 C6:00 C7:00 C8:00 1108969BA64J 1:057
	 * 17:15 17/10/29 010914381693292
	 * 
	 * ABCDS
	 * 
	 * C1:00 C2:2635 C3:INV C4:00 C5:64 C6:INV C7:INV C8:00
	 * 
	 * 1108969BA64J
	 * 
	 * 1:057 RSSI:17 RS:26 05/07/22
	 * 
	 * 010915154874699
	 * 
	 * @param commandMessage
	 */
	public void DecodeHandler(String commandMessage) { // Regular Message
		// Pieces are split on single spaces, so the date and time of DAT arrive as two
		// neighbouring pieces.
		String[] pieces = commandMessage.split(" ");

		// process all message pieces
		for (int i = 0; i < pieces.length; ++i) {
			// 1:057 RSSI:17 RS:26 05/07/22
			String[] pieceSubAttributes = pieces[i].split(":");
			// example:
			/**
			 * <b>Last field (ex: "1108969BA64J")</b>
			 * <p>
			 * A string of 13 characters, composed by:
			 * <p>
			 * Bytes 1 … 4 - The sender code
			 * <p>
			 * Byte 5 – The message type
			 * <p>
			 * Bytes 6 … 13 - The instrument serial number
			 * 
			 */
			if (pieceSubAttributes.length == 1 && pieceSubAttributes[0].length() == 13) {
				// Example: "1108969BA64J0" gives code "1108", type "9" and serial "69BA64J0"; only
				// a 13-character piece with no colon is taken.
				setCode(pieceSubAttributes[0].substring(0, 4));
				setMessageType(String.valueOf(pieceSubAttributes[0].charAt(4)));
				setNumSerie(pieceSubAttributes[0].substring(5, pieceSubAttributes[0].length()));
			}
			// examples: ["1:057"], ["N1:9 2G:6 2F:39"], ["C3:2635"], ["C4:INV"]
			// ["RS:32"], ["TC:INV"]
			else if (pieceSubAttributes.length == 2) {
				String commandsParameter = pieceSubAttributes[0];
				String commandsValue = pieceSubAttributes[1];
				// Channel keys need at least one character after the letter, e.g. "C3" gives
				// channel "3".
				if (commandsParameter.length() > 1) {
					// C=Channel number
					if (String.valueOf(commandsParameter.charAt(0)).toUpperCase().equals("C")) {
						String channelNumber = commandsParameter.substring(1, commandsParameter.length());
						Channel channel = new Channel(channelNumber);
						channel.setChannelValue(commandsValue);
						addChannelsToList(channel);
					}
					// R=Channel radio id
					else if (String.valueOf(commandsParameter.charAt(0)).toUpperCase().equals("R")) {
						// "RSI" is the RSSI key, not channel "SI"; other R keys such as "R5" or
						// "RS" become radio IDs.
						if (commandsParameter.length() != 3 || (commandsParameter.length() == 3
								&& !commandsParameter.substring(0, 3).toUpperCase().equals("RSI"))) {
							String channelNumber = commandsParameter.substring(1, commandsParameter.length());
							Channel channel = new Channel(channelNumber);
							channel.setChannnelRadioID(commandsValue);
							addChannelsToList(channel);
						}
					}
					// Q=Channel radio quality
					else if (String.valueOf(commandsParameter.charAt(0)).toUpperCase().equals("Q")) {
						String channelNumber = commandsParameter.substring(1, commandsParameter.length());
						Channel channel = new Channel(channelNumber);
						channel.setChannnelQualityRadio(commandsValue);
						addChannelsToList(channel);
					}
				}
				// SQ= signal Gsm
				if (commandsParameter.length() == 2) {
					if (commandsParameter.substring(0, 2).toUpperCase().equals("SQ")) {
						setNetworkSignal(commandsValue);
					}
				} else if (commandsParameter.length() == 3) {
					// BAT=BATTERY
					if (commandsParameter.substring(0, 3).toUpperCase().equals("BAT")) {
						setBattery(commandsValue);
					}
					// VER= FIRMWARE VERSION
					else if (commandsParameter.substring(0, 3).toUpperCase().equals("VER")) {
						setFirmwareVersion(commandsValue);
					}
					// DAT= CLOCK SET
					else if (commandsParameter.substring(0, 3).toUpperCase().equals("DAT")) {
						// Appends the following piece as the time; a DAT piece that is last in the
						// message throws out of bounds.
						setClock(commandsValue + " " + pieces[i + 1]);
					}
					// RSI= RSSIvalue
					else if (commandsParameter.substring(0, 3).toUpperCase().equals("RSI")) {
						setRSSIvalue(commandsValue);
					}
					// MEM= MEM Status
					else if (commandsParameter.substring(0, 3).toUpperCase().equals("MEM")) {
						setMemoryState(commandsValue);
					}
				}
			}
		}
	}

	/**
	 * Merges by channel number, ignoring case: only non-empty incoming fields overwrite an
	 * existing channel; an unknown number is appended.
	 */
	protected void addChannelsToList(Channel channel) {
		boolean exist = false;
		if (this.channelList != null && this.channelList.size() > 0) {
			// verify if channel exists in list
			for (Channel chnn : this.channelList) {
				if (chnn.getChannelNumber().toUpperCase().equals(channel.getChannelNumber().toUpperCase())) {
					// Channel value
					if (channel.getChannelValue() != null && !channel.getChannelValue().isEmpty()) {
						chnn.setChannelValue(channel.getChannelValue());
					}
					// Channel Q value
					if (channel.getChannnelQualityRadio() != null && !channel.getChannnelQualityRadio().isEmpty()) {
						chnn.setChannnelQualityRadio(channel.getChannnelQualityRadio());
					}
					// Channel R value
					if (channel.getChannnelRadioID() != null && !channel.getChannnelRadioID().isEmpty()) {
						chnn.setChannnelRadioID(channel.getChannnelRadioID());
					}

					exist = true;
					break;
				}
			}
			// add new channel
			if (!exist) {
				this.channelList.add(channel);
			}
		} else {
			List<Channel> list = new ArrayList<Channel>();
			list.add(channel);
			this.setChannelList(list);
		}

		// Set flag isComplete
		for (Channel chnnml : this.channelList) {
			if (chnnml.getChannelValue().toUpperCase().startsWith("INV")) {
				chnnml.setComplete(false);
			} else {
				chnnml.setComplete(true);
			}
		}

	}

	/**
	 * A string of four characters identifying the sender’s origin
	 * 
	 * @return string
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * <b>S - Instrument status info </b> Sent by the instrument in order to inform
	 * the system of its current status
	 * <p>
	 * <b>J - Instrument report info</b> Sent by the system in order to configure
	 * the instrument channels
	 * 
	 * @return string
	 */
	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * Instrument serial number
	 * 
	 * @return string
	 */
	public String getNumSerie() {
		return numSerie;
	}

	public void setNumSerie(String numSerie) {
		this.numSerie = numSerie;
	}

	/**
	 * Channel info
	 * 
	 * @return List<Channel>
	 */
	public List<Channel> getChannelList() {
		return channelList;
	}

	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}

	/**
	 * Signal strength level
	 * 
	 * @return string
	 */
	public String getNetworkSignal() {
		return networkSignal;
	}

	public void setNetworkSignal(String networkSignal) {
		this.networkSignal = networkSignal;
	}

	/**
	 * Battery
	 * 
	 * @return string
	 */
	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	/**
	 * Clock
	 * 
	 * @return string
	 */
	public String getClock() {
		return clock;
	}

	public void setClock(String clock) {
		this.clock = clock;
	}

	/**
	 * Firmware version
	 * 
	 * @return string
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * Radio signal strength value
	 * 
	 * @return string
	 */
	public String getRSSIvalue() {
		return RSSIvalue;
	}

	public void setRSSIvalue(String rSSIvalue) {
		RSSIvalue = rSSIvalue;
	}

	/**
	 * Radio ID
	 * 
	 * @return string
	 */
	public String getRadioID() {
		return radioID;
	}

	public void setRadioID(String radioID) {
		this.radioID = radioID;
	}

	/**
	 * Memory value
	 * 
	 * @return string
	 */
	public String getMemoryState() {
		return memoryState;
	}

	public void setMemoryState(String memoryState) {
		this.memoryState = memoryState;
	}

	/**
	 * 
	 * @return control code (ABCD)
	 */
	public String getControlCode() {
		return "ABCD";
	}

}
