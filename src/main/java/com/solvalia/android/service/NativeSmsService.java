/*
 * Sends a stored message as native SMS to each of its receivers and keeps the service running
 * until each receiver's outcome is counted. onStartCommand hands the intent to onEventAsync, which
 * sends the texts, records how many receivers the message has, and logs immediate failures. The
 * sent and delivery receivers later post a NativeSmsSentEvent for each receiver, which saves a
 * history entry and a notification. Each outcome posts OneReceiverHandledEvent, whose handler
 * counts the message down in the messages map and stops the service once no message is pending.
 * The bus registration lasts from onCreate to onDestroy.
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
import com.solvalia.android.io.model.SimpleContact;
import com.solvalia.android.util.Bus;
import com.solvalia.android.util.IntentUtils;
import com.solvalia.android.util.NotificationUtils;
import com.solvalia.android.util.SmsUtils;

import java.util.HashMap;
import java.util.Map;

public class NativeSmsService extends WakefulService {

	public static final String TAG = NativeSmsService.class.getName();
	private MessageController controller;
	private NotificationManager manager;
	private UserPreferences preferences;
	/**
	 * Holds the pending receiver count for each message id; after onCreate, only the two
	 * onEventMainThread handlers change it.
	 */
	private Map<Long, Integer> messages;

	@Override
	public void onCreate() {
		super.onCreate();
		TitanApp app = TitanApp.from(this);
		controller = app.getLoadedController();
		preferences = app.preferences();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messages = new HashMap<Long, Integer>();
		Bus.register(this);
	}

	@Override
	public void onDestroy() {
		Bus.unregister(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is handed to the bus so sending runs in onEventAsync. START_STICKY asks the
		// system to restart the service if it is killed, with a null intent that sends nothing.
		if (intent != null) {
			Bus.post(new StartNativeSmsEvent(intent));
		}
		return START_STICKY;
	}

	public void onEventAsync(StartNativeSmsEvent event) {
		Bundle extras = event.intent.getExtras();
		long id = extras.getLong("Idkey");
		boolean isScheduled = extras.getBoolean(IntentUtils.KEY_IS_SCHEDULED_SEND,
				false);

		Message message = controller.findMessage(id);
		// Contacts are keyed by a Long, so the count taken below is of distinct keys.
		Map<Long, SimpleContact> receivers = SimpleContact.toMap(message.getContacts());

		Bus.post(new TrackMessageEvent(message.getId(), receivers.size()));

		String failures = SmsUtils.sendTextAsync(message, receivers, this);

		Bus.postSticky(new MessageSentEvent());

		// Rescheduled before logFailuresAndNotify narrows the message to its failures.
		if (isScheduled) {
			controller.rescheduleIfRepeating(message);
		}

		logFailuresAndNotify(message, failures);
		// logFailuresAndNotify counts one handled receiver; each other one that failed at once
		// is counted here.
		for (int i = 1, failed = SimpleContact.toMap(failures).size(); i < failed; i++) {
			Bus.post(new OneReceiverHandledEvent(message.getId()));
		}
	}

	private void logDeliveryAndNotify(Message message, String receiver) {
		// Narrows the message to the one receiver before saving; the change stays local because
		// each event reloads the message with findMessage.
		message.setContacts(receiver);
		message.setDate(System.currentTimeMillis());

		long id = controller.saveHistoryReminder(message);

		if (preferences.areNotificationsOn()) {
			Notification notification = NotificationUtils.getSentNotification(
					this, id, message);
			// Keyed by the new history id, so each receiver's notification stays separate.
			manager.notify((int) id, notification);
		}

		Bus.post(new OneReceiverHandledEvent(message.getId()));
	}

	private void logFailuresAndNotify(Message message, String failures) {
		// An empty failure string saves nothing and counts no receiver.
		if (!failures.isEmpty()) {
			message.setContacts(failures);
			message.setFailedContacts(failures);
			message.setDate(System.currentTimeMillis());

			long id = controller.saveHistoryReminder(message);

			if (preferences.areNotificationsOn()) {
				Notification notif = NotificationUtils.getFailNotification(
						message, failures, id, this);
				manager.notify((int) id, notif);
			}

			// Counts only one receiver however many are in failures; onEventAsync posts the rest
			// for immediate failures.
			Bus.post(new OneReceiverHandledEvent(message.getId()));
		}
	}

	public void onEventAsync(NativeSmsSentEvent event) {
		String state = event.smsState;
		Message message = controller.findMessage(event.messageId);
		// A state other than these three keys is ignored and counts no receiver.
		if (state.equals("SentFailedKey") || state.equals("DeliveryFailKey")) {
			logFailuresAndNotify(message, event.receiver);
		} else if (state.equals("DeliverySuccessKey")) {
			logDeliveryAndNotify(message, event.receiver);
		}
	}

	public void onEventMainThread(TrackMessageEvent event) {
		// Overwrites any earlier count for the same message id.
		messages.put(event.messageId, event.numOfTexts);
	}

	public void onEventMainThread(OneReceiverHandledEvent event) {
		// Counts down once per handled receiver. For example, 3 receivers means 3, 2, 1, then the
		// entry is removed, as is a message not tracked. The service stops only when no message is
		// left.
		Integer messagesLeft = messages.get(event.messageId);
		if (messagesLeft == null || --messagesLeft == 0) {
			messages.remove(event.messageId);
		} else {
			messages.put(event.messageId, messagesLeft);
		}

		if (messages.isEmpty()) {
			stopSelf();
		}
	}

	public static class StartNativeSmsEvent {
		public Intent intent;

		public StartNativeSmsEvent(Intent intent) {
			this.intent = intent;
		}
	}

	public static class NativeSmsSentEvent {
		public long messageId;
		public String receiver;
		public String smsState;

		public NativeSmsSentEvent(String smsState, long id, String receiver) {
			this.smsState = smsState;
			this.messageId = id;
			this.receiver = receiver;
		}
	}	

	public static class TrackMessageEvent {
		public long messageId;
		public int numOfTexts;

		public TrackMessageEvent(long messageId, int numOfTexts) {
			this.messageId = messageId;
			this.numOfTexts = numOfTexts;
		}
	}

	public static class OneReceiverHandledEvent {
		public long messageId;

		public OneReceiverHandledEvent(long messageId) {
			this.messageId = messageId;
		}
	}
}
