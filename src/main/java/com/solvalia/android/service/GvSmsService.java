/*
 * Sends one stored message through SmsUtils.sendGvText on a worker thread while the superclass
 * holds its wake lock. onHandleIntent loads the message by its id extra, sends it and records the
 * returned failures on it, then posts a sticky MessageSentEvent. It next moves a scheduled message
 * on to its next repeat, and finally saves a history entry and may post a notification. Every
 * field is set in onCreate, before any intent is handled.
 */
package com.solvalia.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.solvalia.android.TitanApp;
import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.event.MessageSentEvent;
import com.solvalia.android.io.MessageController;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.util.Bus;
import com.solvalia.android.util.IntentUtils;
import com.solvalia.android.util.Network;
import com.solvalia.android.util.NotificationUtils;
import com.solvalia.android.util.SmsUtils;

public class GvSmsService extends WakefulIntentService {
	public static final String TAG = GvSmsService.class.getSimpleName();
	private TitanApp app;
	private MessageController controller;
	private UserPreferences prefs;
	private NotificationManager manager;
	private Network network;
	
	
	public GvSmsService() {
		super(TAG);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = TitanApp.from(this);
		controller = app.getLoadedController();
		prefs = app.preferences();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		network = new Network(this);
	}
	
	@Override
	public void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
	    long id = extras.getLong("Idkey");
	    boolean isScheduled = extras.getBoolean(IntentUtils.KEY_IS_SCHEDULED_SEND,
	        false);
	    
	    Message message = controller.findMessage(id);
	    sendMessage(message);
	    
	    // Intents without this flag default to false, so the schedule is left untouched.
	    if (isScheduled) {
	      controller.rescheduleIfRepeating(message);
	    }

	    logMessageAndNotify(message);

	}
	
	private void sendMessage(Message message) {
		String failures = SmsUtils.sendGvText(message, app, network);
	    
	    message.setFailedContacts(failures);
	    Bus.postSticky(new MessageSentEvent());
	}

	private void logMessageAndNotify(Message message) {
		message.setDate(System.currentTimeMillis());
	    long id = controller.saveHistoryReminder(message);
	    
	    if (prefs.areNotificationsOn()) {
	      Notification notification = NotificationUtils.getSentNotification(this, id, message);
	      // The notification id is the message id, so a later send of the same message replaces
	      // this notification rather than adding another.
	      manager.notify((int) message.getId(), notification);
	    }
	}

}
