/*
 * Builds the notifications that report a message's send result. Each one opens SummaryActivity for
 * the message id, with its parent activities on the back stack. The sent notification switches
 * icon and title when the message has failed contacts, and the fail notification shows failure
 * text supplied by the caller.
 */
package com.solvalia.android.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.solvalia.android.io.model.Message;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.ui.SummaryActivity;

public class NotificationUtils {

    public static Notification getSentNotification(Context context, long id, Message model) {
        Intent intent = new Intent(context, SummaryActivity.class);
        intent.putExtra("Idkey", id);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SummaryActivity.class);
        stackBuilder.addNextIntent(intent);
        // The request code is the id cast to int, which keeps only its low 32 bits, so each
        // message gets its own PendingIntent. FLAG_CANCEL_CURRENT replaces any existing one, so
        // the new extras take effect.
        PendingIntent pi = stackBuilder.getPendingIntent((int) id, PendingIntent.FLAG_CANCEL_CURRENT);
        // Any entry in getFailedContacts selects the failed icon and the "with failures" title.
        boolean failures = !model.getFailedContacts().isEmpty();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        builder.setSmallIcon(failures ? R.drawable.ic_stat_text_failed : R.drawable.ic_stat_text_sent);
        builder.setContentIntent(pi);
        builder.setContentTitle(context.getString(failures ? R.string.message_sent_with_failures : R.string.message_sent));
        // Recipient names come from the message's stored contact string via the String overload of
        // asPrettyList.
        builder.setContentText(ContactUtils.asPrettyList(model.getContacts()));
        builder.setSubText(model.getMessage());

        return builder.build();
    }

    /**
     * failures is already formatted text and is shown as is. The title is always failed_send_to.
     */
    public static Notification getFailNotification(Message message, String failures, long id, Context context) {
        Intent intent = new Intent(context, SummaryActivity.class);
        intent.putExtra("Idkey", id);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SummaryActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pi = stackBuilder.getPendingIntent((int) id, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentText(failures);
        builder.setSubText(message.getMessage());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_stat_text_failed);
        builder.setContentIntent(pi);
        builder.setContentTitle(context.getString(R.string.failed_send_to));
        return builder.build();
    }
}
