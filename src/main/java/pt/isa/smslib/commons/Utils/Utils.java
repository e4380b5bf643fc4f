package pt.isa.smslib.commons.Utils;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class Utils {

	/**
	 * The SMS messages (one per PDU of the "pdus"/"format" extras) carried by an SMS_RECEIVED
	 * intent, or null when it carries none.
	 */
	public static SmsMessage[] getMessagesFromIntent(Intent intent) {
		return Telephony.Sms.Intents.getMessagesFromIntent(intent);
	}
}
