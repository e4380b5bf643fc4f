/*
 * Transport contract: call Initialize with a context and listener first, then Send, and
 * StopBroadcast to finish.
 */
package pt.isa.smslib.commons.interfaces;

import android.content.Context;

public interface IBroadcast {
	
	public void Initialize(Context mContext, ISmsListener mSmsListener);
	
	public void Send(String phoneNumber, String message);	
	
	public void StopBroadcast();

}
