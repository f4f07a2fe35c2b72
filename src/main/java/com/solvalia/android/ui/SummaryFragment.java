/*
 * Shows one history message, with its date, recipients, text and any recipients that failed. The
 * message id is read from the arguments in onCreate. onCreateView asks the controller for the
 * message asynchronously unless this instance already has one. The FoundMessageEvent that follows
 * stores the message and fills the views, or flips to another screen when nothing was found. The
 * review button opens the app's store listing.
 */
package com.solvalia.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvalia.android.TitanApp;
import com.solvalia.android.event.ControllerEvents;
import com.solvalia.android.io.MessageController;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.ContactUtils;
import com.solvalia.android.util.IntentUtils;
import com.solvalia.android.util.TitanDateUtils;

public class SummaryFragment extends BusFragment implements View.OnClickListener {

    public static final String TAG = SummaryFragment.class.getSimpleName();

    public static Fragment instance(Bundle args) {
        Fragment summaryFragment = new SummaryFragment();
        // The bundle is attached as given; SummaryActivity passes its intent extras here.
        summaryFragment.setArguments(args);
        return summaryFragment;
    }

    private Message message;
    private MessageController controller;
    private TextView dateTextView;
    private TextView messageTextView;
    private TextView contactsSentTextView;
    private TextView failedContactsTextView;
    private View failuresLayout;
    private long id;
    private ViewFlipper root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = TitanApp.from(getActivity()).getLoadedController();

        // Without arguments, id stays 0 and that is the id looked up.
        if (getArguments() != null) {
            id = getArguments().getLong("Idkey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = (ViewFlipper) inflater.inflate(R.layout.fragment_summary, container, false);

        dateTextView = (TextView) root.findViewById(R.id.dateSummaryTextView);
        contactsSentTextView = (TextView) root.findViewById(R.id.sendToSummaryTextView);
        messageTextView = (TextView) root.findViewById(R.id.messageSummaryTextView);
        failedContactsTextView = (TextView) root.findViewById(R.id.failedContactsSummaryTxtView);
        failuresLayout = root.findViewById(R.id.failedSendsLinearLayout);

        root.findViewById(R.id.reviewAppButton).setOnClickListener(this);

        // A message already loaded on this instance is reused to fill the new views, with no
        // second lookup.
        if (message == null) {
            controller.findHistoryMessageAsync(id);
        } else {
            initViews();
        }

        return root;
    }

    public void onEventMainThread(ControllerEvents.FoundMessageEvent event) {

        message = event.getMessage();

        if (message == null) {
            // Null means no message was found for this id, so the flipper shows its second child
            // instead of the filled views.
            root.setDisplayedChild(1);
        }
        else {
            initViews();
        }
    }

    private void initViews() {

        dateTextView.setText(TitanDateUtils.prettyDateFormat(message.getDate()));
        contactsSentTextView.setText(ContactUtils.asPrettyList(message.getContacts()));
        messageTextView.setText(message.getMessage());

        // The failures section shows only when at least one recipient failed; otherwise it is
        // removed from the layout.
        if (message.getFailedContacts().isEmpty()) {
            failuresLayout.setVisibility(View.GONE);
        } else {
            failuresLayout.setVisibility(View.VISIBLE);
            failedContactsTextView.setText(ContactUtils.asPrettyList(message.getFailedContacts()));
        }
    }

    @Override
    public void onClick(View v) {
        // The review button is the only view wired to this listener, so every click opens the
        // store link.
        IntentUtils.startMarketActivityWithAppLink(getActivity());
    }
}
