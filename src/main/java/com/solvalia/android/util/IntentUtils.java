/*
 * Builds the intents that start the app's sending and login services and that address its alarm
 * and SMS-report receivers. The string extra keys here are shared with those components: "Idkey"
 * for the message id, "TypeKey" for its type and "ReceiverKey" for a recipient name. The alarm
 * intent carries the id and type that startScheduledSmsService later reads back from the extras it
 * is given. Types.isGvText picks GvSmsService or NativeSmsService in both start methods.
 */
package com.solvalia.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.solvalia.android.io.model.Message;
import com.solvalia.android.io.model.Types;
import com.solvalia.android.receiver.OnAlarmReceiver;
import com.solvalia.android.receiver.SmsDeliveryReceiver;
import com.solvalia.android.receiver.SmsSentReceiver;
import com.solvalia.android.service.GvSmsService;
import com.solvalia.android.service.LoginService;
import com.solvalia.android.service.NativeSmsService;
import com.solvalia.android.titanmessage.R;

public final class IntentUtils {

    /**
     * Extra set to true only by startScheduledSmsService, so a service can tell an alarm-driven
     * send from a send-now request.
     */
    public static String KEY_IS_SCHEDULED_SEND = "ActionSendMessageFromListKey";

    /**
     * Only the message id goes into the intent, under "Idkey".
     */
    public static void startSendNowSmsService(Context context, long id,
                                              String type) {
        Class serviceClass = Types.isGvText(type) ? GvSmsService.class : NativeSmsService.class;
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("Idkey", id);
        context.startService(intent);
    }

    /**
     * extras must hold "TypeKey", as set by getAlarmReceiverIntent. All of them are copied on, so
     * the service also receives "Idkey".
     */
    public static void startScheduledSmsService(Context context, Bundle extras) {
        String type = extras.getString("TypeKey");
        Class serviceClass = Types.isGvText(type) ? GvSmsService.class : NativeSmsService.class;
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(KEY_IS_SCHEDULED_SEND, true);
        intent.putExtras(extras);
        context.startService(intent);
    }

    /**
     * Puts the credentials in extras under "EmailKey" and "PasswordKey" for LoginService.
     */
    public static void startLoginService(Context context, String email,
                                         String password) {
        Intent intent = new Intent(context, LoginService.class);
        intent.putExtra("EmailKey", email);
        intent.putExtra("PasswordKey", password);
        context.startService(intent);
    }

    public static Intent getAlarmReceiverIntent(Context context,
                                                Message message) {
        Intent intent = new Intent(context, OnAlarmReceiver.class);
        intent.putExtra("Idkey", message.getId());
        intent.putExtra("TypeKey", message.getType());
        return intent;
    }

    /**
     * Report intent for the delivery receiver. SmsUtils adds a per-message data URI before
     * wrapping it in a PendingIntent.
     */
    public static Intent getSmsDeliveryIntent(Context context,
                                              String receiver, long id) {
        Intent delivery = new Intent(context, SmsDeliveryReceiver.class);
        delivery.putExtra("Idkey", id);
        delivery.putExtra("ReceiverKey", receiver);
        return delivery;
    }

    /**
     * Same extras as the delivery intent, but aimed at SmsSentReceiver, so the two PendingIntents
     * never match each other.
     */
    public static Intent getSmsSentIntent(Context context, String receiver,
                                          long id) {
        Intent sent = new Intent(context, SmsSentReceiver.class);
        sent.putExtra("Idkey", id);
        sent.putExtra("ReceiverKey", receiver);
        return sent;
    }

    /**
     * Opens this app's store page through the market scheme. If no installed app handles that
     * scheme, a toast is shown instead of letting ActivityNotFoundException escape.
     */
    public static void startMarketActivityWithAppLink(Activity context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.play_store_not_available, Toast.LENGTH_LONG).show();
        }
    }
}
