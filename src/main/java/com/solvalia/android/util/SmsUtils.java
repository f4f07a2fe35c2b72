/*
 * Sends a message's text to each recipient through either the Voice client or SmsManager. Both
 * methods return SimpleContact.toListString of the recipients that failed. The Voice path is
 * synchronous. The SmsManager path only queues messages, and later results arrive through the sent
 * and delivery PendingIntents built with IntentUtils.
 */
package com.solvalia.android.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.telephony.SmsManager;

import com.solvalia.android.TitanApp;
import com.solvalia.android.event.MessageSentEvent;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.io.model.SimpleContact;
import com.techventus.server.voice.Voice;

import java.io.IOException;
import java.util.Map;

public class SmsUtils {

    /**
     * When there is no network, or app.getVoice throws IOException, every recipient is reported as
     * failed. Otherwise an IOException for one recipient adds that recipient to failures, and the
     * loop goes on to the rest.
     */
    public static String sendGvText(Message message, TitanApp app, Network network) {
        Map<Long, SimpleContact> receivers = SimpleContact.toMap(message.getContacts());
        Map<Long, SimpleContact> failures = new ArrayMap<Long, SimpleContact>();
        String text = message.getMessage();

        if (network.notConnected()) {
            return SimpleContact.toListString(receivers);
        }

        try {
            Voice voice = app.getVoice();
            for (SimpleContact contact : receivers.values()) {
                try {
                    voice.sendSMS(contact.getNumber(), text);
                } catch (IOException e) {
                    failures.put(contact.getId(), contact);
                }
            }
        } catch (IOException e) {
            return SimpleContact.toListString(receivers);
        }
        return SimpleContact.toListString(failures);
    }

    /**
     * Uses the receivers passed in, not the message's own contacts. Only an
     * IllegalArgumentException thrown when a send is queued counts as a failure here.
     */
    public static String sendTextAsync(Message message, Map<Long, SimpleContact> receivers, Context context) {
        Map<Long, SimpleContact> failures = new ArrayMap<Long, SimpleContact>();
        String text = message.getMessage();
        long id = message.getId();
        SmsManager manager = SmsManager.getDefault();
        Uri messageUri = Uri.parse("message:" + id);

        for (SimpleContact receiver : receivers.values()) {
            long receiverId = receiver.getId();
            String receiverName = receiver.getName();
            Intent sent = IntentUtils.getSmsSentIntent(context, receiverName, id).setData(messageUri);
            // The request code is the receiver id cast to int, one per receiver, and the data is the
            // message, so a report still pending for an earlier message keeps its own extras.
            PendingIntent sendPI = PendingIntent.getBroadcast(context, (int) receiverId, sent, 0);
            Intent delivery = IntentUtils.getSmsDeliveryIntent(context, receiverName, id).setData(messageUri);
            PendingIntent deliveryPI = PendingIntent.getBroadcast(context, (int) receiverId, delivery, 0);
            try {
                manager.sendTextMessage(receiver.getNumber(), null, text, sendPI, deliveryPI);
            } catch (IllegalArgumentException e) {
                failures.put(receiverId, receiver);
            }
        }

        // Posted sticky after the loop, whether or not sends failed, so subscribers that register
        // later still receive it.
        Bus.postSticky(new MessageSentEvent());
        return SimpleContact.toListString(failures);
    }
}
