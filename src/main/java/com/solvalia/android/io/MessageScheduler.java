/*
 * Arms and cancels AlarmManager wake-up alarms for messages, using the message id, cast to int, as
 * the broadcast request code. Scheduling sets a one-shot or repeating alarm depending on the
 * message. Cancelling builds an OnAlarmReceiver PendingIntent with the same request code and
 * passes it to AlarmManager.cancel.
 */
package com.solvalia.android.io;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvalia.android.io.model.Message;
import com.solvalia.android.receiver.OnAlarmReceiver;
import com.solvalia.android.util.AlarmUtils;
import com.solvalia.android.util.IntentUtils;

public class MessageScheduler {

    private Context context;
    private AlarmManager alarmManager;

    public MessageScheduler(Context ctx) {
        // Keeps the application context rather than the caller's possibly shorter-lived one.
        context = ctx.getApplicationContext();
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleTextMessage(Message message) {
        final int id = (int) message.getId();
        final long date = message.getDate();
        final String frequency = message.getFrequency();

        Intent intent = IntentUtils.getAlarmReceiverIntent(context, message);

        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating the new
        // one, so the alarm carries the current message data.
        final PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        if (message.isOneTimeSend()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, date, pi);
        } else {
            // Repeats start at date, with the interval AlarmUtils derives from the frequency
            // string.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, date,
                    AlarmUtils.getRepeatTime(frequency), pi);
        }
    }

    public void pauseTextMessage(long id) {
        Intent intent = new Intent(context, OnAlarmReceiver.class);

        PendingIntent pi = PendingIntent.getBroadcast(context, (int)id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(pi);
    }
}
