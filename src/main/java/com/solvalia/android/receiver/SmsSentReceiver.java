/*
 * Reports a failed SMS send to the bus for the native SMS service, tagged with the message id and
 * receiver taken from the intent's extras.
 */
package com.solvalia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.solvalia.android.service.NativeSmsService;
import com.solvalia.android.util.Bus;

public class SmsSentReceiver extends BroadcastReceiver {

	public SmsSentReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int resultCode = this.getResultCode();

		// Only these four error codes post an event; any other code posts nothing here, so a text
		// that was sent is counted only when its delivery report arrives.
		if (resultCode == SmsManager.RESULT_ERROR_GENERIC_FAILURE
				|| resultCode == SmsManager.RESULT_ERROR_NO_SERVICE
				|| resultCode == SmsManager.RESULT_ERROR_NULL_PDU
				|| resultCode == SmsManager.RESULT_ERROR_RADIO_OFF) {
			long id = intent.getLongExtra("Idkey", 0);
			String receiver = intent.getStringExtra("ReceiverKey");
			Bus.post(new NativeSmsService.NativeSmsSentEvent("SentFailedKey", id, receiver));
		}
	}
}
