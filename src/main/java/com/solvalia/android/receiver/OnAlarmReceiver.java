/*
 * Passes every extra of the received broadcast to IntentUtils.startScheduledSmsService, started
 * from the application context.
 */
package com.solvalia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvalia.android.util.IntentUtils;

public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent i) {
		IntentUtils.startScheduledSmsService(context.getApplicationContext(), i
				.getExtras());
	}

}
