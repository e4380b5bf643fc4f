/*
 * Contract for the protocol layer: it sends status and setup messages to a unit by phone number,
 * with an optional TypeProtocol for status messages. Setup messages also take a control code,
 * radio channels and a validation flag. It can also report the control code and whether it is
 * running, and stop the broadcast.
 */
package pt.isa.smslib.commons.interfaces;

import android.content.Context;

import pt.isa.smslib.commons.enums.TypeProtocol;

public interface IProtocolLogic {

	void SendStatusMessage(Context mContext, String phoneNumber, TypeProtocol protocol);
	
	void SendStatusMessage(Context mContext, String phoneNumber);

	void SendSetupMessage(Context mContext, String phoneNumber, String controlCode, Integer[] radioChannels, boolean isToValidateSid);
	
	String GetControlCode();

	void StopBroadcast();
	
	boolean IsRunning();

}
