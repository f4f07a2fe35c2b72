/*
 * Walks every message the controller lists as scheduled and restores each one. A message still due
 * later is scheduled again. An expired one is moved to its next repeat, if it has one, and is also
 * sent at once when the user preference allows. The preference is read into a field at the start
 * of onReceive so that rescheduleMessage can use it for each row.
 */
package com.solvalia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.solvalia.android.TitanApp;
import com.solvalia.android.database.DBHelper;
import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.io.MessageController;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.util.IntentUtils;

public class OnBootReceiver extends BroadcastReceiver {

	private boolean sendLateMessage;
	private MessageController controller;

	@Override
	public void onReceive(Context context, Intent intent) {
		TitanApp app = TitanApp.from(context);
		final UserPreferences prefs = app.preferences();
		controller = app.getLoadedController();
		this.sendLateMessage = prefs.shouldLateMessagesBeSentAfterReboot();

		Cursor cursor = controller.findScheduledMessages();
		if (cursor.moveToFirst()) {
			do {
				Message scheduledMessage = DBHelper
						.scheduledMessageFrom(cursor);
				rescheduleMessage(app, scheduledMessage);
			} while (cursor.moveToNext());
		}
		// Reached whether the cursor had rows or not, so an empty result still releases it.
		cursor.close();
	}

	private void rescheduleMessage(Context context, Message scheduledMessage) {
		if (scheduledMessage.sendTimeExpired()) {
			controller.rescheduleIfRepeating(scheduledMessage);
			if (sendLateMessage) {
				IntentUtils
						.startSendNowSmsService(context,
								scheduledMessage.getId(),
								scheduledMessage.getType());
			}
		} else {
			// A message not yet due just has its alarm set again, keeping its type.
			controller.scheduleMessage(scheduledMessage);
		}
	}

}
