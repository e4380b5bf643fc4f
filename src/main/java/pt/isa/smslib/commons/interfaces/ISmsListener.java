/*
 * Callbacks that SmsBroadcast invokes for send exceptions, incoming SMS, and the results of sent
 * and delivery broadcasts.
 */
package pt.isa.smslib.commons.interfaces;

import pt.isa.smslib.commons.smsengine.Sms;

public interface ISmsListener {

	public void onSmsSent(int resultCode);
	
	public void onSmsReceived(Sms message);
	
	public abstract void onSmsResultSendBroadcastReceiver(int resultCode);
	
	public abstract void onSmsResultDeliveryBroadcastReceiver(int resultCode);
	
}
