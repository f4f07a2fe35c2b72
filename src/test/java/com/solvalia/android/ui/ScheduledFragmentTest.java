/*
 * These tests drive the scheduled-message list on the home screen through the dialog that opens
 * when a row is tapped. After each step they check the row's status icon, the alarms, the started
 * send service or the stored message. startWithScheduledList must run first, because chooseAction,
 * firstRow and statusIcon all read the list field it sets. Every helper works on row 0, so each
 * test schedules one message. As these tests use the dialog, item 0 opens the editor, 1 pauses or
 * resumes, 2 deletes and 3 sends at once.
 */
package com.solvalia.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvalia.android.TitanTestBase;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.service.NativeSmsService;
import com.solvalia.android.titanmessage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduledFragmentTest extends TitanTestBase {

    /**
     * Set by startWithScheduledList and shared by every helper; null until it runs.
     */
    private HomeActivity home;
    private ListView list;

    private void startWithScheduledList() {
        home = startHome();
        list = (ListView) home.findViewById(R.id.messageListView);
    }

    /** Taps the first row and then the action at the given position of the dialog. */
    private void chooseAction(int action) {
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        idle();
        // getLatestAlertDialog returns the most recently shown dialog, so the row tap above must
        // already have opened the action dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idle();
    }

    private Message firstRow() {
        return (Message) list.getAdapter().getItem(0);
    }

    private int statusIcon() {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so the
        // icon follows the adapter's current item. getCreatedFromResId gives the drawable resource
        // the icon was loaded from, which is compared with R.drawable ids.
        View row = list.getAdapter().getView(0, null, list);
        ImageView icon = (ImageView) row.findViewById(R.id.messageStatusImageView);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pausesSchedulesSendsAndDeletes() {
        // Type "0" with frequency "Once", an hour ahead, is a scheduled text, so its row starts
        // with the scheduled icon.
        Message message = schedule("0", System.currentTimeMillis() + HOUR, "Once", "Hi", ANN);
        startWithScheduledList();
        assertEquals(R.drawable.row_icon_message_scheduled, statusIcon());

        // Item 1 on a scheduled row pauses it: the type flips "0" to "1", as
        // Types.getChangedTypeState does, and no alarm is left.
        chooseAction(1);
        waitFor(() -> firstRow().getType().equals("1"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(R.drawable.row_icon_message_paused, statusIcon());

        // The same item resumes the paused row. Because its date is still an hour ahead, the alarm
        // fires at that unchanged date.
        chooseAction(1);
        waitFor(() -> firstRow().getType().equals("0"));
        assertEquals(message.getDate(), alarms().getNextScheduledAlarm().triggerAtTime);

        chooseAction(3);
        assertEquals(home.getString(R.string.sending_text_message), ShadowToast.getTextOfLatestToast());
        Intent send = shadowOf(home).getNextStartedService();
        assertEquals(NativeSmsService.class.getName(), send.getComponent().getClassName());
        // The message id travels as extra "Idkey". The default of 0 only matches if the extra is
        // missing and the id is also 0.
        assertEquals(message.getId(), send.getLongExtra("Idkey", 0));

        chooseAction(2);
        // Item 2 deletes: the list empties and the controller no longer finds the id.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertNull(controller().findMessage(message.getId()));
    }

    @Test
    public void editsTheSameRowAndSendsAPastPausedOneToEdit() {
        Message message = schedule("0", System.currentTimeMillis() + HOUR, "Once", "Hi", ANN);
        startWithScheduledList();

        chooseAction(0);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(CreateMessageFragment.TAG) != null);
        View edit = home.getSupportFragmentManager().findFragmentByTag(CreateMessageFragment.TAG).getView();
        EditText text = (EditText) edit.findViewById(R.id.textMessageEditText);
        waitFor(() -> text.getText().toString().equals("Hi"));
        text.setText("Hi again");
        // Saving from the editor's schedule item updates the existing message in place: one row,
        // same id, new text.
        clickMenu(edit.findViewById(R.id.createToolbar), R.id.scheduleMessageActionItem);
        waitFor(() -> firstRow().getMessage().equals("Hi again"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(message.getId(), firstRow().getId());

        // This pauses the message with a date an hour in the past. Resuming it then shows the
        // expired-time toast and opens the editor instead of rescheduling, so the stored type
        // stays "1".
        controller().pauseMessage(message.getId(), System.currentTimeMillis() - HOUR, "0");
        waitFor(() -> firstRow().getType().equals("1"));
        chooseAction(1);
        assertEquals(home.getString(R.string.set_time_is_expired), ShadowToast.getTextOfLatestToast());
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(CreateMessageFragment.TAG) != null);
        assertEquals("1", controller().findMessage(message.getId()).getType());
    }
}
