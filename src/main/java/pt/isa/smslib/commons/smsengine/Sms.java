/*
 * Immutable pair of sender address and message text, built by SmsBroadcast for each received SMS.
 */
package pt.isa.smslib.commons.smsengine;

public class Sms {

	private final String address;
	private final String msg;
	
	public Sms(String address, String msg) {
		this.address = address;
		this.msg = msg;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getMsg() {
		return msg;
	}
}
