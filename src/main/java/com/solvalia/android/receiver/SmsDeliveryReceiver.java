/*
 * Turns a delivery report into a NativeSmsSentEvent on the bus: RESULT_OK becomes a success, and
 * every other result code becomes a failure.
 */
package com.solvalia.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvalia.android.service.NativeSmsService;
import com.solvalia.android.util.Bus;

public class SmsDeliveryReceiver extends BroadcastReceiver {

	public SmsDeliveryReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String key;

		switch (getResultCode()) {
		case Activity.RESULT_OK:
			key = "DeliverySuccessKey";
			break;
		default:
			key = "DeliveryFailKey";
			break;
		}

		// A missing id extra reads as 0, and a missing receiver extra reads as null.
		long id = intent.getLongExtra("Idkey", 0);
		String receiver = intent.getStringExtra("ReceiverKey");
		Bus.post(new NativeSmsService.NativeSmsSentEvent(key, id, receiver));
	}
}
