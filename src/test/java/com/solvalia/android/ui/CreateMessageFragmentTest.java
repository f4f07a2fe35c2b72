/*
 * Exercises the create-message screen through its widgets and dialogs. Recipients come from the
 * contact picker and from suggestions, followed by date, time, frequency, label colour and text,
 * and the result is saved as a scheduled message or a draft. openCreateScreen must run first in
 * each test, because it sets the home field that every other helper reads. The tests check the
 * stored row and its alarm, the order of the validation errors, opening and deleting a draft, and
 * editing recipients through a dialog.
 */
package com.solvalia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvalia.android.TitanTestBase;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.titanmessage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateMessageFragmentTest extends TitanTestBase {

    /**
     * Set by openCreateScreen; every helper reads it.
     */
    private HomeActivity home;

    private View openCreateScreen() {
        home = startHome();
        // The home toolbar's schedule item opens the create screen.
        clickMenu(home.findViewById(R.id.homeToolbar), R.id.scheduleMessageActionItem);
        return createScreen();
    }

    private View createScreen() {
        // The fragment is added after the click returns, so the test waits for it by tag.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(CreateMessageFragment.TAG) != null);
        View view = home.getSupportFragmentManager().findFragmentByTag(CreateMessageFragment.TAG).getView();
        // Suggestions need the recipients field's adapter, which is set later than the view
        // itself.
        waitFor(() -> ((AutoCompleteTextView) view.findViewById(R.id.contactsMultiAutoCompleteTextView)).getAdapter() != null);
        return view;
    }

    /** Bob, chosen from the suggestions over the phone's contacts. */
    private void chooseBobFromSuggestions(View view) {
        AutoCompleteTextView recipients = (AutoCompleteTextView) view.findViewById(R.id.contactsMultiAutoCompleteTextView);
        recipients.showDropDown();
        idle();
        // The drop-down list is reachable only through the private mPopup field; item 1 is Bob's
        // row.
        ListPopupWindow popup = ReflectionHelpers.getField(recipients, "mPopup");
        popup.performItemClick(1);
        idle();
    }

    /** Ann, returned by the contact picker. */
    private void pickAnn(View view) {
        view.findViewById(R.id.pickContactButton).performClick();
        // The pick button starts the contact picker for a result.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // Pausing before the result and resuming after follows the lifecycle an activity goes
        // through when another activity returns to it.
        homeController.pause();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        homeController.resume();
        // The picked contact is filled in later, so the test waits for its name.
        waitFor(() -> recipientsOf(view).contains("Ann"));
    }

    private static String recipientsOf(View view) {
        return ((TextView) view.findViewById(R.id.contactsMultiAutoCompleteTextView)).getText().toString();
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    @Test
    public void schedulesANewMessage() {
        View view = openCreateScreen();
        pickAnn(view);
        chooseBobFromSuggestions(view);
        // Each name is followed by a comma, the last one too.
        assertEquals("Ann, Bob,", recipientsOf(view));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        view.findViewById(R.id.calendarImgView).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Tomorrow is chosen so the time set below lies in the future.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        view.findViewById(R.id.hourMinTextView).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(9, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        view.findViewById(R.id.frequencyButton).performClick();
        idle();
        // Item 2 of the frequency list is Daily.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals("Daily", ((TextView) view.findViewById(R.id.frequencyButton)).getText().toString());

        type(view, R.id.labelEditText, "Work");
        view.findViewById(R.id.colorPickerImageView).performClick();
        idle();
        AlertDialog mixer = ShadowAlertDialog.getLatestAlertDialog();
        // The mixer's custom view holds a group whose children 1 to 3 are the sliders; setting
        // them to 255, 0 and 0 gives Color.RED, as asserted below.
        ViewGroup sliders = (ViewGroup) ((ViewGroup) mixer.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) sliders.getChildAt(1)).setProgress(255);
        ((SeekBar) sliders.getChildAt(2)).setProgress(0);
        ((SeekBar) sliders.getChildAt(3)).setProgress(0);
        mixer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        type(view, R.id.textMessageEditText, "Stand-up at ten");

        // The create toolbar reuses the scheduleMessageActionItem id for saving.
        clickMenu(view.findViewById(R.id.createToolbar), R.id.scheduleMessageActionItem);
        waitFor(() -> listCount(home, R.id.messageListView) == 1);

        // A saved message closes the create screen.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(CreateMessageFragment.TAG));
        Message stored = (Message) ((ListView) home.findViewById(R.id.messageListView)).getAdapter().getItem(0);
        assertEquals("Stand-up at ten", stored.getMessage());
        assertEquals("0", stored.getType());
        assertEquals("Daily", stored.getFrequency());
        assertEquals("Work", stored.getLabel());
        assertEquals(Color.RED, stored.getLabelColor());
        assertEquals(contacts(ANN, BOB), stored.getContacts());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(stored.getDate());
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(stored.getDate(), alarm.triggerAtTime);
        // A Daily message repeats every 24 hours, so the alarm interval is 86,400,000 ms.
        assertEquals(24 * HOUR, alarm.interval);
    }

    @Test
    public void staysWithoutRecipientTextOrFutureTime() {
        View view = openCreateScreen();
        EditText recipients = (EditText) view.findViewById(R.id.contactsMultiAutoCompleteTextView);
        EditText text = (EditText) view.findViewById(R.id.textMessageEditText);

        // Checks stop at the first problem: with no recipients, only the recipients field shows an
        // error.
        clickMenu(view.findViewById(R.id.createToolbar), R.id.scheduleMessageActionItem);
        assertEquals(home.getString(R.string.please_set_atleast_one_contact), recipients.getError().toString());
        assertNull(text.getError());

        chooseBobFromSuggestions(view);
        clickMenu(view.findViewById(R.id.createToolbar), R.id.scheduleMessageActionItem);
        // With a recipient but no text, the text field shows the error.
        assertEquals(home.getString(R.string.your_message_is_empty), text.getError().toString());

        type(view, R.id.textMessageEditText, "Too late");
        clickMenu(view.findViewById(R.id.createToolbar), R.id.scheduleMessageActionItem);
        // With both but the default time, which is not in the future, a toast is shown instead.
        assertEquals(home.getString(R.string.set_time_is_expired), ShadowToast.getTextOfLatestToast());

        // Nothing was saved: the screen is still open, no alarm is set and the message list is
        // empty.
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(CreateMessageFragment.TAG));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, listCount(home, R.id.messageListView));
    }

    @Test
    public void savesUsesAndDeletesADraft() {
        View view = openCreateScreen();
        chooseBobFromSuggestions(view);
        type(view, R.id.textMessageEditText, "Maybe later");
        // Save as draft adds one row to the draft list.
        clickMenu(view.findViewById(R.id.createToolbar), R.id.saveAsDraftActionItem);
        waitFor(() -> listCount(home, R.id.draftMessageListView) == 1);
        ListView drafts = (ListView) home.findViewById(R.id.draftMessageListView);

        drafts.performItemClick(null, 0, drafts.getAdapter().getItemId(0));
        idle();
        // Item 0 of the draft's dialog opens it in the create screen with its text and recipient
        // restored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        View opened = createScreen();
        waitFor(() -> "Maybe later".equals(((TextView) opened.findViewById(R.id.textMessageEditText)).getText().toString()));
        assertEquals("Bob,", recipientsOf(opened));
        // Leaving the create screen returns to the draft list for the next step.
        home.getSupportFragmentManager().popBackStack();
        idle();

        drafts.performItemClick(null, 0, drafts.getAdapter().getItemId(0));
        idle();
        // Item 1 deletes the draft.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> listCount(home, R.id.draftMessageListView) == 0);
    }

    @Test
    public void editsRecipients() {
        View view = openCreateScreen();
        pickAnn(view);
        chooseBobFromSuggestions(view);

        // The edit button lists the recipients; ticking item 0, Ann, and confirming removes her.
        view.findViewById(R.id.contactsEditButton).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Bob,", recipientsOf(view));

        // With the first dialog dismissed, a key-up DEL in the recipients field opens
        // EditContactsDialogFragment, found by its tag.
        dialog.dismiss();
        idle();
        view.findViewById(R.id.contactsMultiAutoCompleteTextView)
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
        assertNotNull(EditContactsDialogFragment.findByTag(home.getSupportFragmentManager()));
    }
}
