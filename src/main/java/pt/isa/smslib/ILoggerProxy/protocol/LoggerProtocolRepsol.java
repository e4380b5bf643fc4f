/*
 * Decodes Repsol-protocol logger replies into string fields and a sensor list. DecodeHandler
 * splits the text on spaces, then splits each token on colons, and acts on the piece count: one
 * 8-character piece is the setup code, two pieces are a keyed value, and three pieces are a
 * sensor. Sensors are merged by number through addSensorsToList, so a second DecodeHandler call on
 * the same instance updates the earlier state instead of replacing it. Scalar fields keep their
 * old value when their key is absent.
 */
package pt.isa.smslib.ILoggerProxy.protocol;

import java.util.ArrayList;
import java.util.List;

import pt.isa.smslib.ILoggerProxy.messages.Sensor;
import pt.isa.smslib.ILoggerProxy.messages.enums.SensorType;

public class LoggerProtocolRepsol {

	String setupCode;

	/**
	 * Sensor info
	 */
	List<Sensor> sensorList;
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
	 * Internal memory status
	 */
	String memoryState;

	/**
	 * Signal strength level
	 */
	String networkSignal;

	/**
	 * Temperature
	 */
	String temperature;

	/**
	 * Cathodic Protection Value
	 */
	String cathodicProtection;

	/**
	 * Tokens that fit no rule are skipped without effect.
	 */
	public void DecodeHandler(String commandMessage) {
		String[] pieces = commandMessage.split(" ");

		// process all message pieces
		for (int i = 0; i < pieces.length; ++i) {
			// String.split drops trailing empty pieces, so "SQ:" yields one piece and "05:ROJ:"
			// yields two, whose key "05" matches nothing.
			String[] pieceSubAttributes = pieces[i].split(":");

			// setupCode (single piece of 8 characters)
			if (pieceSubAttributes.length == 1 && pieceSubAttributes[0].length() == 8) {
				// Any colon-free 8-character token qualifies; if several occur, the last one wins.
				setSetupCode(pieceSubAttributes[0]);
			} else if (pieceSubAttributes.length == 2) {
				String commandsParameter = pieceSubAttributes[0];
				String commandsValue = pieceSubAttributes[1];

				// SQ= signal Gsm
				if (commandsParameter.length() == 2) {
					// Keys are matched by exact length and then upper-cased, so "sq:17" sets the
					// signal but "SQX:17" does not.
					if (commandsParameter.substring(0, 2).toUpperCase().equals("SQ")) {
						setNetworkSignal(commandsValue);
					}
				} else if (commandsParameter.length() == 3) {
					// VER= FIRMWARE VERSION
					if (commandsParameter.substring(0, 3).toUpperCase().equals("VER")) {
						setFirmwareVersion(commandsValue);
					}
					// DAT= CLOCK SET
					else if (commandsParameter.substring(0, 3).toUpperCase().equals("DAT")) {
						// The date and time arrive as separate tokens, so the next token is joined
						// on; e.g. "DAT:29/10/17 17:15" stores "29/10/17 17:15". The following
						// "17:15" token is then ignored as an unknown two-piece key.
						setClock(commandsValue + " " + pieces[i + 1]);
					}
					// MEM= MEM Status
					else if (commandsParameter.substring(0, 3).toUpperCase().equals("MEM")) {
						setMemoryState(commandsValue);
					}
				}
				// VBATT
				else if (commandsParameter.length() == 5) {
					// Battery uses the five-letter key VBATT, unlike the BAT key read by the ISA
					// decoder.
					if (commandsParameter.substring(0, 5).toUpperCase().equals("VBATT")) {
						setBattery(commandsValue);
					}
				}
			}
			// Sensor ["05:ROJ:34"],
			else if (pieceSubAttributes.length == 3) {
				// e.g. "05:ROJ:34" gives number "05", type "ROJ" and value "34"; a token with four
				// colon pieces matches no branch at all.
				String sensorNumber = pieceSubAttributes[0];
				String sensorType = pieceSubAttributes[1];
				String sensorValue = pieceSubAttributes[2];

				boolean isSensor = false;
				// Verify if is existent sensor type on enum list
				SensorType[] sensorTypeList = SensorType.values();
				// The type must equal an enum name, ignoring case; a type containing "???" passes
				// on the first iteration whatever the enum holds.
				for (SensorType itemSensorType : sensorTypeList) {
					if (sensorType.toUpperCase().equals(itemSensorType.toString().toUpperCase())
							|| sensorType.toUpperCase().contains("???")) {
						isSensor = true;
						break;
					}
				}
				if (isSensor) {
					Sensor sensor = new Sensor(sensorNumber);
					sensor.setType(sensorType);
					sensor.setValue(sensorValue);
					addSensorsToList(sensor);
				}
			}
		}
	}

	/**
	 * Merges by sensor number, ignoring case: an existing entry takes only the non-empty value and
	 * type of the new one, an unknown number is appended, and the list is created on the first
	 * sensor. Afterwards every sensor's isComplete flag is recomputed.
	 */
	protected void addSensorsToList(Sensor sensor) {
		boolean exist = false;
		if (this.sensorList != null && this.sensorList.size() > 0) {
			// verify if sensor exists in list
			for (Sensor snsr : this.sensorList) {
				if (snsr.getNumber().toUpperCase().equals(sensor.getNumber().toUpperCase())) {
					// Sensor value
					if (sensor.getValue() != null && !sensor.getValue().isEmpty()) {
						snsr.setValue(sensor.getValue());
					}
					// Sensor Type value
					if (sensor.getType() != null && !sensor.getType().isEmpty()) {
						snsr.setType(sensor.getType());
					}

					exist = true;
					break;
				}
			}
			// add new sensor
			if (!exist) {
				this.sensorList.add(sensor);
			}
		} else {
			List<Sensor> list = new ArrayList<Sensor>();
			list.add(sensor);
			this.setSensorList(list);
		}

		// Set flag isComplete
		for (Sensor snsr : this.sensorList) {
			// A value starting with "INV" in any case marks the sensor incomplete; e.g. "inv"
			// gives false and "34" gives true.
			if (snsr.getValue().toUpperCase().startsWith("INV")) {
				snsr.setIsComplete(false);
			} else {
				snsr.setIsComplete(true);
			}
		}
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
	 * Cathodic Protection Value
	 * 
	 * @return string
	 */
	public String getCathodicProtection() {
		return cathodicProtection;
	}

	public void setCathodicProtection(String cathodicProtection) {
		this.cathodicProtection = cathodicProtection;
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
	 * Sensor info
	 * 
	 * @return List<Sensor>
	 */
	public List<Sensor> getSensorList() {
		return sensorList;
	}

	public void setSensorList(List<Sensor> sensorList) {
		this.sensorList = sensorList;
	}

	/**
	 * SetupCode
	 * 
	 * @return string
	 */
	public String getSetupCode() {
		return setupCode;
	}

	public void setSetupCode(String setupCode) {
		this.setupCode = setupCode;
	}

	/**
	 * Temperature
	 * 
	 * @return string
	 */
	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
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
}
