/*
 * Shows the message history in a list and keeps it current through bus events. Loading is
 * asynchronous: the controller is asked for all history messages, and the result arrives as a
 * FoundHistoryMessagesEvent. The first delivery of that event creates the adapter, and later
 * deliveries replace its contents. Sent-message and history-changed events trigger another load.
 * Tapping a row opens a small dialog whose only action deletes that message by its id. The
 * controller is fetched in onAttach, so it is ready before any view or event callback uses it.
 */
package com.solvalia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvalia.android.TitanApp;
import com.solvalia.android.event.ControllerEvents;
import com.solvalia.android.event.MessageSentEvent;
import com.solvalia.android.io.MessageController;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.Bus;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;

import java.util.List;

public class HistoryFragment extends BusFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = HistoryFragment.class.getName();
    private HistoryAdapter adapter;
    private MessageController controller;
    private ListView listview;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        controller = TitanApp.from(activity).getLoadedController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);
        listview = (ListView) root.findViewById(R.id.historyMessageListView);
        listview.setEmptyView(root.findViewById(R.id.historyEmptyText));
        // A new list view has no adapter yet, so the next resume loads again and sets one.
        adapter = null;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sticky event is read before branching, so a send that happened while this fragment
        // was not visible is noticed here.
        MessageSentEvent event = Bus.getStickyEvent(MessageSentEvent.class);
        // The first resume after the view is made loads the history. Later resumes reload only
        // when a message was sent in the meantime, and they remove the sticky event so it is
        // handled once.
        if (adapter == null) {
            controller.findAllHistoryMessagesAsync();
        } else if (event != null) {
            controller.findAllHistoryMessagesAsync();
            Bus.removeStickyEvent(event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryActionDialogFragment.instance(id).show(getFragmentManager());
    }

    /**
     * The first result builds the adapter around the received list and wraps it in a swing-in
     * animation adapter bound to the list view. The click listener is set only at this point, so
     * rows can't be tapped before data exists. Later results go through addAll, which replaces the
     * rows in place.
     */
    public void onEventMainThread(ControllerEvents.FoundHistoryMessagesEvent event) {
        List<Message> messages = event.getMessages();
        if (adapter == null) {
            adapter = new HistoryAdapter(getActivity(), R.layout.row_history, messages);
            final SwingRightInAnimationAdapter animAdapter = new SwingRightInAnimationAdapter(
                    adapter);
            animAdapter.setAbsListView(listview);
            listview.setAdapter(animAdapter);
            listview.setOnItemClickListener(this);
        } else {
            adapter.addAll(messages);
        }

    }

    /**
     * Reloads and clears the sticky copy, so the next onResume does not load a second time for the
     * same send.
     */
    public void onEventMainThread(MessageSentEvent event) {
        controller.findAllHistoryMessagesAsync();
        Bus.removeStickyEvent(MessageSentEvent.class);
    }

    public void onEventMainThread(ControllerEvents.HistoryMessagesChangedEvent event) {
        controller.findAllHistoryMessagesAsync();
    }

    /**
     * Action dialog for one history row; its arguments must hold the message id under "Idkey", as
     * instance sets it.
     */
    public static class HistoryActionDialogFragment extends DialogFragment {

        public static final String TAG = HistoryActionDialogFragment.class.getName();

        public static HistoryActionDialogFragment instance(long id) {
            Bundle args = new Bundle();
            args.putLong("Idkey", id);
            HistoryActionDialogFragment fragment = new HistoryActionDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public void show(FragmentManager manager) {
            show(manager, TAG);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final long id = getArguments().getLong("Idkey");
            final CharSequence[] items = new CharSequence[] {
                getString(R.string.delete)
            };
            return new AlertDialog.Builder(getActivity()).setItems(items,
                    new DialogInterface.OnClickListener() {

                        // The list has a single delete item, so which is not checked, and the id
                        // captured from the arguments goes to the controller.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TitanApp.from(getActivity()).getLoadedController().deleteHistoryMessageAsync(
                                    id);
                        }
                    }).create();
        }
    }
}
