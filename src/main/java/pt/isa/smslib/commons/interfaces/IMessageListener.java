/*
 * Callbacks held by AProxy for decoded messages, for SMS sent and delivery result codes, and for
 * timeouts.
 */
package pt.isa.smslib.commons.interfaces;

public interface IMessageListener {
	
	public void getIMessage(int iStatus, IMessage iMessage, boolean isComplete);
	
	void onSmsResultSendBroadcastReceiver(int resultCode);
	
	void onSmsResultDeliveryBroadcastReceiver(int resultCode);
	
	void onSmsResultTimeout();
	

}
