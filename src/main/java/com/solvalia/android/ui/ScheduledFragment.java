/*
 * Lists the scheduled messages and keeps the list current by asking the controller for every
 * message, sorted by the user's current sorting preference. Results come back as
 * FoundMessagesEvent on the main thread: the first result builds the adapter, and later results
 * refill it. Reloads are triggered by the first resume of each new view, by sticky sort-order or
 * scheduled events still pending on resume, and by change, sent and scheduled events. Tapping a
 * row opens an action dialog, and its toggle event either pauses the message, sends an expired one
 * to editing, or schedules it.
 */
package com.solvalia.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvalia.android.TitanApp;
import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.event.ControllerEvents;
import com.solvalia.android.event.EditMessageEvent;
import com.solvalia.android.event.MessageSentEvent;
import com.solvalia.android.io.MessageController;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.io.model.Types;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.Bus;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;

import java.util.List;

public class ScheduledFragment extends BusFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = ScheduledFragment.class.getName();

    private MessageController controller;
    private ListView listview;
    private MessageAdapter adapter;
    private View emptyView;
    private UserPreferences preferences;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both are fetched here, so they exist before onCreateView and onResume use them.
        controller = TitanApp.from(activity).getLoadedController();
        preferences = TitanApp.from(activity).preferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_scheduled, container, false);

        emptyView = v.findViewById(R.id.messagesEmptyTextView);
        listview = (ListView) v.findViewById(R.id.messageListView);
        listview.setOnItemClickListener(this);
        // A new list view has no adapter yet, so the next resume loads again and sets one.
        adapter = null;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sticky events stay on the bus until they are removed, so they can carry a change made
        // while this fragment was off screen.
        final SettingsActivity.SortOrderChangedEvent sortOrderChangedEvent = Bus.getStickyEvent(SettingsActivity.SortOrderChangedEvent.class);
        final ControllerEvents.MessageScheduledEvent messageScheduledEvent = Bus.getStickyEvent(ControllerEvents.MessageScheduledEvent.class);

        // The first resume after the view is made always loads. After that it reloads only for a
        // pending sort-order or scheduled event, and removes the event so it causes one reload.
        if (adapter == null) {
            controller.findAllMessagesAsync(preferences.getSortingPreference());
        } else if (sortOrderChangedEvent != null) {
            controller.findAllMessagesAsync(preferences.getSortingPreference());
            Bus.removeStickyEvent(sortOrderChangedEvent);
        } else if (messageScheduledEvent != null) {
            controller.findAllMessagesAsync(preferences.getSortingPreference());
            Bus.removeStickyEvent(messageScheduledEvent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The dialog is given the row id together with this message's date and type.
        Message message = adapter.getItem(position);

        long date = message.getDate();
        String type = message.getType();

        MessageActionDialogFragment.instance(id, date, type).show(getFragmentManager());
    }

    public void onEventMainThread(ControllerEvents.FoundMessagesEvent event) {

        final List<Message> messages = event.getMessages();

        // The first result builds the adapter and its swing-in animation wrapper once per list
        // view. Later results only replace the adapter's contents.
        if (adapter == null) {

            // The empty view is attached only once results arrive, so it cannot show before the
            // first load ends.
            listview.setEmptyView(emptyView);
            // The adapter holds the event's list itself, and later results are copied into that
            // same list by addAll.
            adapter = new MessageAdapter(getActivity(), R.layout.row_scheduled, messages);
            // The ListView gets this slide-in wrapper rather than the MessageAdapter;
            // setAbsListView gives the wrapper the list it animates.
            SwingLeftInAnimationAdapter swingLeftInAnimationAdapter = new SwingLeftInAnimationAdapter(adapter);
            swingLeftInAnimationAdapter.setAbsListView(listview);

            emptyView.setVisibility(View.VISIBLE);
            // On setAdapter the ListView chooses between the empty view and the rows, depending on
            // whether the adapter has items.
            listview.setAdapter(swingLeftInAnimationAdapter);
        } else {
            adapter.addAll(messages);
        }
    }

    public void onEventMainThread(ControllerEvents.MessagesChangedEvent event) {
        // Any change to the stored messages reloads the whole list with the current sort.
        controller.findAllMessagesAsync(preferences.getSortingPreference());
    }

    public void onEventMainThread(MessageSentEvent event) {
        controller.findAllMessagesAsync(preferences.getSortingPreference());
    }

    public void onEventMainThread(ControllerEvents.MessageScheduledEvent event) {
        controller.findAllMessagesAsync(preferences.getSortingPreference());
        // Removing the sticky copy keeps the next onResume from reloading again for this same
        // event.
        Bus.removeStickyEvent(event);
    }

    public void onEventMainThread(MessageActionDialogFragment.ToggleScheduleEvent event) {
        long id = event.getId();
        long date = event.getDate();
        String type = event.getType();

        // A scheduled text is paused. A message whose date has already passed shows a toast and is
        // posted for editing instead of being scheduled, and any other message is scheduled.
        if (Types.isScheduledText(type)) {
            controller.pauseMessageAsync(id, date, type);
        } else if (messageHasExpired(date)) {
            Toast.makeText(getActivity(), R.string.set_time_is_expired, Toast.LENGTH_LONG).show();
            Bus.post(new EditMessageEvent(id));
        } else {
            controller.scheduleMessageAsync(id);
        }
    }

    private boolean messageHasExpired(long date) {
        // For example, a date 1000 ms before now is expired, while a date equal to the current
        // time is not.
        return date < System.currentTimeMillis();
    }
}
