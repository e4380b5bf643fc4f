package pt.isa.smslib.ILoggerProxy.messages;

/**
 * 
 * ex: [05:ROJ:34]
 */
public class Sensor {
	/**
	 * Key used to merge sensor updates; compared case-insensitively.
	 */
	String number;
	String type;
	String value;
	/**
	 * False while the sensor value starts with "INV", true otherwise.
	 */
	boolean isComplete;

	/**
	 * Only the number is set here; type and value come from the message piece.
	 */
	public Sensor(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setIsComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
}
