/*
 * Android SMS transport shared as a single instance. Initialize stores a context and listener and
 * registers three receivers on the application context, Send hands text to SmsManager, and
 * StopBroadcast drops the listener and unregisters the receivers. Send results, delivery reports
 * and incoming SMS reach the listener through receivers that filter on the same action strings the
 * pending intents carry. Send does nothing before Initialize or after StopBroadcast, and a second
 * Initialize is ignored until StopBroadcast runs.
 */
package pt.isa.smslib.commons.smsengine;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import pt.isa.smslib.commons.Utils.Utils;
import pt.isa.smslib.commons.interfaces.ISMSBroadcast;
import pt.isa.smslib.commons.interfaces.ISmsListener;

public class SmsBroadcast implements ISMSBroadcast {

	private static SmsBroadcast mInstance=null;
	
	/**
	 * These custom actions are shared by the pending intents built in Send and the filters in
	 * registerReceivers, and changing only one side stops the result callbacks.
	 */
	private static String SENT_STATUS = "SMS_SENT";
	private static String DELIVERED_STATUS = "DELIVERED_SMS_ACTION";
	private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Longest text sent as one message; anything longer is split into parts.
	 */
	private static int MAX_SMS_MESSAGE_LENGTH = 160;

	private Context mContext;
	private ISmsListener smsListener;
	
	private BroadcastReceiver sentStatusBroadcastReceiver;
	private BroadcastReceiver deliveryStatusBroadcastReceiver;
	private BroadcastReceiver smsReceivedBroadcastReceiver;
	
	/**
	 * Guards Initialize so that the receivers are registered only once per Initialize and
	 * StopBroadcast cycle.
	 */
	private boolean isRegistered = false;
	
	/**
	 * Lazily creates the shared instance, so every caller gets the same object and with it the
	 * same listener and receivers.
	 */
	public static SmsBroadcast getInstance() {
		if(mInstance == null) 
			mInstance = new SmsBroadcast();

		return mInstance;
	}
	
	@Override
	public void Send(String phoneNumber, String message) {
		// Nothing is sent until Initialize has set a listener
		if (smsListener != null) {
			SmsManager smsManager = SmsManager.getDefault();
			// A null message is dropped without any callback.
			if (message != null) {
				int length = message.length();
				// Example: a 160-character text goes out as one message, while 161 characters take
				// the multipart branch below.
				if (length <= MAX_SMS_MESSAGE_LENGTH) {
					PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 0,
							new Intent(SENT_STATUS), 0);

					PendingIntent deliveryIntent = PendingIntent.getBroadcast(mContext, 0,
							new Intent(DELIVERED_STATUS), 0);

					try {
						smsManager.sendTextMessage(phoneNumber, null, message, sentIntent, deliveryIntent);
					} catch (Exception ex) {
						// Send failures are reported to the listener as onSmsSent(0) and are not
						// rethrown.
						if (smsListener != null)
							smsListener.onSmsSent(0);
						ex.printStackTrace();

					}
				} else {
					ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
					ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
					ArrayList<String> messageParts = smsManager.divideMessage(message);

					// Adds one sent intent and one delivery intent per part, so both lists match
					// the part count that sendMultipartTextMessage expects.
					for (int i = 0, n = messageParts.size(); i < n; i++) {
						sentIntents.add(PendingIntent.getBroadcast(mContext, 0, new Intent(SENT_STATUS), 0));
						deliveryIntents.add(PendingIntent.getBroadcast(mContext, 0, new Intent(DELIVERED_STATUS), 0));
					}
					try {
						smsManager.sendMultipartTextMessage(phoneNumber, null,
								messageParts, sentIntents, deliveryIntents);
					} catch (Exception e) {
						if (smsListener != null)
							smsListener.onSmsSent(0);
						e.printStackTrace();
					}

				}
			}
		}
	}

	@Override
	public void Initialize(Context mContext, ISmsListener mSmsListener) {
		// A repeat call before StopBroadcast keeps the first context and listener and registers
		// nothing new.
		if (!isRegistered){
			this.mContext = mContext;
			this.smsListener = mSmsListener;	
			// Registration reads mContext, so the context must be stored before this call.
			registerReceivers();
			this.isRegistered = true;
		}
	}

	private void registerReceivers() {

		// Receives the result of sending a message
		this.sentStatusBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
    			// Forwards the result code the system set on the sent broadcast; the multipart
    			// branch can fire this once per part.
    			if (smsListener != null)
    				smsListener.onSmsResultSendBroadcastReceiver(this.getResultCode());
            }
			
        }; 
        
		// Receives the delivery report of a sent message
		this.deliveryStatusBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
    			if (smsListener != null){
    				smsListener.onSmsResultDeliveryBroadcastReceiver(this.getResultCode());
    			}
            }
			
        }; 
        
		// Receives incoming SMS messages
		this.smsReceivedBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
        		if (intent.getAction().equals(ACTION_SMS_RECEIVED)) {
        			String phoneNumber = "";
        			String message = "";
        			SmsMessage[] msgs = Utils.getMessagesFromIntent(intent);
        			if (msgs != null){
        				// A long SMS can arrive as several messages: their bodies are joined in
        				// order, and the address of the last one is kept.
        				for (int i = 0; i < msgs.length; i++) {
			         	   phoneNumber = msgs[i].getOriginatingAddress();
			         	   message += msgs[i].getMessageBody().toString();
        				}
        			}

				    // If no messages were extracted, the listener still receives an Sms with an
				    // empty address and empty text.
				    Sms sms = new Sms(phoneNumber, message);
				 
				    smsListener.onSmsReceived(sms);
     			}
            }
			
        }; 	
        

        // Registered on the application context, so the receivers are not tied to the lifetime of
        // the context passed to Initialize.
        this.mContext.getApplicationContext().registerReceiver(sentStatusBroadcastReceiver,
				new IntentFilter(SENT_STATUS));
		
        this.mContext.getApplicationContext().registerReceiver(deliveryStatusBroadcastReceiver,
				new IntentFilter(DELIVERED_STATUS));
		
        this.mContext.getApplicationContext().registerReceiver(smsReceivedBroadcastReceiver,
				new IntentFilter(ACTION_SMS_RECEIVED));		

	}
	
	@Override
	public void StopBroadcast() {
		// Clearing the listener first makes Send and the sent and delivery receivers ignore
		// anything still in flight. Resetting the flag lets a later Initialize register again.
		this.smsListener = null;
		this.isRegistered = false;
				
		try {

			this.mContext.getApplicationContext().unregisterReceiver(sentStatusBroadcastReceiver);
			this.mContext.getApplicationContext().unregisterReceiver(deliveryStatusBroadcastReceiver);
			this.mContext.getApplicationContext().unregisterReceiver(smsReceivedBroadcastReceiver);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}


}
