/*
 * Checks how a sent message with a failed recipient appears in the home screen's history list and
 * in SummaryActivity, and that the entry can be deleted or shown as gone. sentWithFailure stores
 * one history entry for Ann and Bob with Bob failed. openSummary opens SummaryActivity on a
 * history id passed in the "Idkey" extra.
 */
package com.solvalia.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvalia.android.TitanTestBase;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.titanmessage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HistoryAndSummaryTest extends TitanTestBase {

    private long sentWithFailure() {
        Message sent = new Message(0);
        sent.setMessage("See you");
        sent.setContacts(contacts(ANN, BOB));
        sent.setFailedContacts(contacts(BOB));
        return controller().saveHistoryReminder(sent);
    }

    private SummaryActivity openSummary(long id) {
        Intent open = new Intent(app, SummaryActivity.class).putExtra("Idkey", id);
        return Robolectric.buildActivity(SummaryActivity.class, open).setup().get();
    }

    @Test
    public void listsSentMessagesWithFailuresAndDeletesThem() {
        sentWithFailure();
        HomeActivity home = startHome();
        waitFor(() -> listCount(home, R.id.historyMessageListView) == 1);
        ListView history = (ListView) home.findViewById(R.id.historyMessageListView);
        View row = history.getAdapter().getView(0, null, history);
        // The list row shows the names in lower case, unlike the summary screen.
        assertEquals("ann, bob", ((TextView) row.findViewById(R.id.historyRowContactsTextView)).getText().toString().trim());
        assertEquals(View.VISIBLE, row.findViewById(R.id.historyRowFailedLabelTextView).getVisibility());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.historyRowFailedCntsTextView)).getText().toString().trim());

        // Item 0 of the row's dialog deletes the entry.
        history.performItemClick(null, 0, history.getAdapter().getItemId(0));
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> listCount(home, R.id.historyMessageListView) == 0);
    }

    @Test
    public void summarisesAnEntryOrSaysItIsGone() {
        SummaryActivity summary = openSummary(sentWithFailure());
        // The root view is reached from a known button so the other summary views can be found.
        View view = summary.findViewById(R.id.reviewAppButton).getRootView();
        TextView text = (TextView) view.findViewById(R.id.messageSummaryTextView);
        waitFor(() -> text.getText().toString().equals("See you"));
        assertEquals("Ann, Bob", ((TextView) view.findViewById(R.id.sendToSummaryTextView)).getText().toString().trim());
        assertEquals(View.VISIBLE, view.findViewById(R.id.failedSendsLinearLayout).getVisibility());
        assertEquals("Bob", ((TextView) view.findViewById(R.id.failedContactsSummaryTxtView)).getText().toString().trim());
        assertFalse(((TextView) view.findViewById(R.id.dateSummaryTextView)).getText().toString().isEmpty());

        // The first click starts the review link. checkActivities(true) then makes Robolectric
        // start only activities that resolve, so the link cannot open and a toast is shown
        // instead.
        summary.findViewById(R.id.reviewAppButton).performClick();
        Intent review = shadowOf(summary).getNextStartedActivity();
        assertEquals("market://details?id=com.solvalia.android.titanmessage", review.getDataString());
        shadowOf(app).checkActivities(true);
        summary.findViewById(R.id.reviewAppButton).performClick();
        assertEquals(summary.getString(R.string.play_store_not_available), ShadowToast.getTextOfLatestToast());

        // No entry has id 99, so the flipper turns to its second child.
        SummaryActivity gone = openSummary(99);
        ViewFlipper flipper = (ViewFlipper) gone.findViewById(R.id.reviewAppButton).getParent().getParent();
        waitFor(() -> flipper.getDisplayedChild() == 1);
    }
}
