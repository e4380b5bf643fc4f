package pt.isa.smslib.commons.interfaces;

public interface IMessageListener {
	
	public void getIMessage(int iStatus, IMessage iMessage, boolean beep);
	
	void onSmsResultSendBroadcastReceiver(int getResultCode);
	
	void onSmsResultDeliveryBroadcastReceiver(int getResultCode);
	
	void onSmsResultTimeout();
	

}
