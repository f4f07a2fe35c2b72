/*
 * Drives the SMS sending services end to end under Robolectric. Scheduled rows fire alarms, and
 * the alarm receiver starts NativeSmsService or GvSmsService, which hand texts to
 * RecordingSmsManager. Radio reports are then replayed as ordered broadcasts, which produce
 * notifications and history entries. fireAlarm, report and sendNow take the place of the alarm
 * clock, the radio and the Send now button, and notifiedHistory reads back what each notification
 * would open. The last test checks that a boot broadcast reschedules, advances or late-sends
 * stored rows.
 */
package com.solvalia.android.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.solvalia.android.TitanTestBase;
import com.solvalia.android.database.DataBase;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.io.model.SimpleContact;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.ui.SummaryActivity;
import com.solvalia.android.util.IntentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendingTest extends TitanTestBase {

    /**
     * INTERVAL_DAY is 86,400,000 ms, so a Daily row due at t is expected next at t + 86,400,000
     * and a Weekly row at t + 604,800,000.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    /** Fires the next alarm and returns the service that its receiver started. */
    private Intent fireAlarm() {
        // Takes the earliest scheduled alarm and replays the intent saved in its PendingIntent, so
        // the app's own receiver handles it as if the alarm went off; idle() runs that receiver
        // before the started service is read.
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;
        app.sendBroadcast(shadowOf(alarm).getSavedIntent());
        idle();
        return shadowOf(app).getNextStartedService();
    }

    /** The phone's report on one text, as the radio gives it. */
    private void report(PendingIntent intent, int resultCode) {
        // An ordered broadcast carries an initial result code, so the receiver's getResultCode()
        // sees resultCode just as it would for a real sent or delivery report.
        app.sendOrderedBroadcast(shadowOf(intent).getSavedIntent(), null, null, null, resultCode, null, null);
        idle();
    }

    /** The history entries that the notifications open, in the order they were posted. */
    private List<Message> notifiedHistory() {
        List<Message> entries = new ArrayList<>();
        DataBase database = new DataBase(app);
        // Every notification must open SummaryActivity with the history id in the "Idkey" extra; a
        // missing extra reads as 0.
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SummaryActivity.class.getName(), open.getComponent().getClassName());
            Message entry = database.getHistoryModel(open.getLongExtra("Idkey", 0));
            // The small icon must match the entry: the sent icon when no contact failed, the
            // failed icon otherwise.
            assertEquals(entry.getFailedContacts().isEmpty() ? R.drawable.ic_stat_text_sent : R.drawable.ic_stat_text_failed,
                    notification.getSmallIcon().getResId());
            entries.add(entry);
        }
        return entries;
    }

    @Test
    public void sendsATextPerRecipientWhenTheAlarmFires() {
        // Due a minute ago, so the alarm is already due when fireAlarm reads it.
        Message message = schedule("0", System.currentTimeMillis() - 60_000, "Once", "Lunch?", ANN, BOB);
        Intent start = fireAlarm();
        assertEquals(NativeSmsService.class.getName(), start.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1, as on the service's first start.
        ServiceController<NativeSmsService> service = Robolectric.buildService(NativeSmsService.class, start)
                .create().startCommand(0, 1);
        // One text per recipient, in recipient order: Ann's first, then Bob's.
        waitFor(() -> RecordingSmsManager.texts.size() == 2);
        // The stored row's type changes from "0" to "1" without waiting for any report.
        waitFor(() -> controller().findMessage(message.getId()).getType().equals("1"));
        List<TextSmsParams> texts = RecordingSmsManager.texts;
        assertEquals("5550001", texts.get(0).getDestinationAddress());
        assertEquals("5550002", texts.get(1).getDestinationAddress());
        assertEquals("Lunch?", texts.get(1).getText());

        // A no-service error on Ann's sent report posts a notification at once, but the service
        // keeps running because Bob's text still has a report outstanding.
        report(texts.get(0).getSentIntent(), SmsManager.RESULT_ERROR_NO_SERVICE);
        waitFor(() -> notifiedHistory().size() == 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Bob's delivery report, not his sent report, is the last one outstanding, and after it
        // the service stops itself.
        report(texts.get(1).getDeliveryIntent(), Activity.RESULT_OK);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // Two entries, one per report: Ann's failure first, then Bob's success with an empty
        // failed list.
        List<Message> history = notifiedHistory();
        assertEquals(2, history.size());
        assertEquals("Ann", history.get(0).getFailedContacts());
        assertEquals("Bob", history.get(1).getContacts());
        assertEquals("", history.get(1).getFailedContacts());
    }

    @Test
    public void countsRecipientsThatFailAtOnceAndKeepsTheRepeatingRowWhole() {
        // Numbers with no digits, which the service fails without sending a text.
        SimpleContact desk = new SimpleContact(3, "Front desk", "( - )");
        SimpleContact hall = new SimpleContact(4, "Hall", "-");
        schedule("0", System.currentTimeMillis() - 60_000, "Once", "Hi", desk, hall);
        ServiceController<NativeSmsService> allFail = Robolectric.buildService(NativeSmsService.class, fireAlarm())
                .create().startCommand(0, 1);
        // With every recipient failed at once there is no report to wait for, so the service stops
        // itself right away.
        waitFor(() -> shadowOf(allFail.get()).isStoppedBySelf());
        allFail.destroy();

        long due = System.currentTimeMillis() - 60_000;
        // Ann can be texted, the desk cannot.
        Message weekly = schedule("0", due, "Weekly", "Meeting", ANN, desk);
        Robolectric.buildService(NativeSmsService.class, fireAlarm()).create().startCommand(0, 1);
        waitFor(() -> notifiedHistory().size() == 2);
        // Across both messages only Ann's text went out, and two notifications exist by now.
        assertEquals(1, RecordingSmsManager.texts.size());
        Message stored = controller().findMessage(weekly.getId());
        // The repeating row keeps both contacts, the failed one included, and moves on by a week:
        // due + 7 × 86,400,000 ms.
        assertEquals(contacts(ANN, desk), stored.getContacts());
        assertEquals(due + 7 * DAY, stored.getDate());
    }

    /** Starts the service as Send now does, for each message in turn. */
    private ServiceController<NativeSmsService> sendNow(Message... messages) {
        // One service instance receives every start, so reports are checked for several messages
        // sent within the same run.
        ServiceController<NativeSmsService> service = Robolectric.buildService(NativeSmsService.class).create();
        for (Message message : messages) {
            // IntentUtils starts the service, and the intent it started is then fed straight into
            // onStartCommand, each time with start id 1.
            IntentUtils.startSendNowSmsService(app, message.getId(), "0");
            service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        }
        // One text per message, each message having one recipient.
        waitFor(() -> RecordingSmsManager.texts.size() == messages.length);
        return service;
    }

    @Test
    public void reportsEachTextForItsOwnMessageAndReadsACommaInAName() {
        SimpleContact smith = new SimpleContact(5, "Smith, Jo", "555-0005");
        long later = System.currentTimeMillis() + HOUR;
        // Two messages to the same contact, due an hour from now, so only Send now sends them.
        sendNow(schedule("0", later, "Once", "First", smith), schedule("0", later, "Once", "Second", smith));
        // The dashes are dropped: "555-0005" is sent to 5550005.
        assertEquals("5550005", RecordingSmsManager.texts.get(1).getDestinationAddress());

        // Reporting only the second text shows that a report is matched to its own message: the
        // one notification names "Second", not "First".
        report(RecordingSmsManager.texts.get(1).getDeliveryIntent(), Activity.RESULT_OK);
        waitFor(() -> notifiedHistory().size() == 1);
        assertEquals("Second", notifiedHistory().get(0).getMessage());
        // The comma inside the name does not split it into two contacts.
        assertEquals("Smith, Jo", notifiedHistory().get(0).getContacts());
    }

    @Test
    public void aServiceRestartedByTheSystemStopsOnAReportItDoesNotTrack() {
        // The first instance is destroyed while Ann's report is still pending.
        sendNow(schedule("0", System.currentTimeMillis() + HOUR, "Once", "Hi", ANN)).destroy();
        NativeSmsService restarted = Robolectric.buildService(NativeSmsService.class).create().get();
        // A null intent is how Android restarts a killed service; this new instance with start id
        // 2 tracks none of the texts sent before.
        restarted.onStartCommand(null, 0, 2);

        // A report for a text it does not track still makes the service stop itself, and Ann is
        // still recorded as failed.
        report(RecordingSmsManager.texts.get(0).getSentIntent(), SmsManager.RESULT_ERROR_RADIO_OFF);
        waitFor(() -> shadowOf(restarted).isStoppedBySelf());
        assertEquals("Ann", notifiedHistory().get(0).getFailedContacts());
    }

    @Test
    public void sendsByGoogleVoiceAndListsWhoFailed() throws Exception {
        // A saved login is needed before the GvSmsService path sends anything.
        app.preferences().saveGoogleVoiceLogin("me@example.com", "secret");
        // The number "none" holds no digits, so only Ann's text is sent.
        SimpleContact nobody = new SimpleContact(3, "Nobody", "none");
        long due = System.currentTimeMillis() - 60_000;
        // Type "2" makes the alarm start GvSmsService rather than NativeSmsService.
        Message message = schedule("2", due, "Daily", "Hello", ANN, nobody);
        Intent start = fireAlarm();
        assertEquals(GvSmsService.class.getName(), start.getComponent().getClassName());

        GvSmsService service = Robolectric.buildService(GvSmsService.class, start).create().get();
        // onHandleIntent is called directly, so all sending is done when it returns and no waiting
        // is needed.
        service.onHandleIntent(start);
        // Sent texts are recorded as "number: text".
        assertEquals(Arrays.asList("5550001: Hello"), app.getVoice().sent);
        assertEquals(contacts(nobody), notifiedHistory().get(0).getFailedContacts());
        // The Daily row moves on by one day, and a new alarm is set for that same time.
        assertEquals(due + DAY, controller().findMessage(message.getId()).getDate());
        assertEquals(due + DAY, alarms().getNextScheduledAlarm().triggerAtTime);

        // With no active network, the Send now run sends nothing and the notified entry lists both
        // contacts as failed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IntentUtils.startSendNowSmsService(app, message.getId(), "2");
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        assertEquals(1, app.getVoice().sent.size());
        assertEquals(contacts(ANN, nobody), notifiedHistory().get(0).getFailedContacts());
    }

    /**
     * Stores a one-contact row for Ann and returns its database id.
     */
    private long store(DataBase database, long date, String frequency) {
        Message message = new Message(0);
        message.setDate(date);
        message.setFrequency(frequency);
        message.setContacts(contacts(ANN));
        return database.createReminderFromModel(message);
    }

    @Test
    public void setsAlarmsAgainAfterAReboot() {
        // Turns on the option that sends missed rows after a reboot.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("send_late_messages_after_reboot", true).commit();
        DataBase database = new DataBase(app);
        long now = System.currentTimeMillis();
        long due = store(database, now + HOUR, "Once");
        long missed = store(database, now - HOUR, "Once");
        long missedDaily = store(database, now - HOUR, "Daily");

        // The boot receiver sees all three rows.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // The future row stays at type "0", the missed one-off becomes "1", and the missed Daily
        // row moves to the next day: now − 1 h + 86,400,000 ms.
        assertEquals("0", database.getReminderModel(due).getType());
        assertEquals("1", database.getReminderModel(missed).getType());
        assertEquals(now - HOUR + DAY, database.getReminderModel(missedDaily).getDate());
        List<Long> alarmTimes = new ArrayList<>();
        alarms().getScheduledAlarms().forEach(alarm -> alarmTimes.add(alarm.triggerAtTime));
        assertTrue(alarmTimes.containsAll(Arrays.asList(now + HOUR, now - HOUR + DAY)));
        // Exactly two alarms are set, for the future row and the moved Daily row; the missed
        // one-off gets none.
        assertEquals(2, alarmTimes.size());
        List<Long> sentLate = new ArrayList<>();
        // Drains every started service; each late row goes to NativeSmsService, in the order the
        // rows were stored.
        for (Intent late; (late = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(NativeSmsService.class.getName(), late.getComponent().getClassName());
            sentLate.add(late.getLongExtra("Idkey", 0));
        }
        assertEquals(Arrays.asList(missed, missedDaily), sentLate);
    }
}
