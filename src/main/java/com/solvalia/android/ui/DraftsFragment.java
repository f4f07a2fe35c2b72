/*
 * Lists saved drafts and offers actions on them. The controller loads drafts asynchronously and
 * answers with FoundDraftsEvent: the first answer after a view is made builds the adapter, wrapped
 * in a fade-in animation adapter, and later answers are added to it. DraftsChangedEvent starts
 * another load. Tapping a row opens a two-item dialog, where "use" posts an EditMessageEvent with
 * the row id and "delete" asks the controller to delete that draft.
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
import android.widget.TextView;

import com.solvalia.android.TitanApp;
import com.solvalia.android.event.ControllerEvents;
import com.solvalia.android.event.EditMessageEvent;
import com.solvalia.android.io.MessageController;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.Bus;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;

import java.util.List;

public class DraftsFragment extends BusFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = DraftsFragment.class.getName();
    private MessageController controller;
    private MessageAdapter adapter;
    private ListView listview;

    public DraftsFragment() {
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The controller is taken at attach time, so it exists before any resume or event handler
        // uses it.
        controller = TitanApp.from(activity).getLoadedController();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_drafts, container, false);
        listview = (ListView) v.findViewById(R.id.draftMessageListView);
        TextView empty = (TextView) v.findViewById(R.id.draftEmptyText);
        listview.setEmptyView(empty);
        // A new list view has no adapter yet, so the next resume loads again and sets one.
        adapter = null;
        return v;
    }

    public void onResume() {
        super.onResume();
        // Loads only the first time after the view is made. Later reloads come from
        // DraftsChangedEvent.
        if (adapter == null) {
            controller.findAllDraftsAsync();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped row's id, which the dialog later hands to the edit event or the delete
        // call.
        DraftActionsDialogFragment.instance(id).show(getFragmentManager());
    }

    public void onEventMainThread(ControllerEvents.DraftsChangedEvent event) {
        // Starts a reload, whose result arrives as FoundDraftsEvent.
        controller.findAllDraftsAsync();
    }

    public void onEventMainThread(ControllerEvents.FoundDraftsEvent event) {
        List<Message> messages = event.getMessages();
        // The click listener is set only once the first result arrives, together with the adapter.
        if (adapter == null) {
            adapter = new MessageAdapter(getActivity(), R.layout.row_scheduled, messages);
            AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
            // Gives the animation adapter the list whose rows it fades in.
            animAdapter.setAbsListView(listview);
            listview.setAdapter(animAdapter);
            listview.setOnItemClickListener(this);
        } else {
            // Later results go through addAll on the existing adapter instead of a new adapter
            // being built.
            adapter.addAll(messages);
        }
    }

    public static class DraftActionsDialogFragment extends DialogFragment {
        public static final String TAG = DraftActionsDialogFragment.class.getName();

        public static DraftActionsDialogFragment instance(final long id) {
            Bundle args = new Bundle();
            // The id travels in the fragment arguments, so it is still there if the dialog is
            // recreated.
            args.putLong("Idkey", id);
            DraftActionsDialogFragment fragment = new DraftActionsDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public void show(FragmentManager fm) {
            show(fm, TAG);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle extras = getArguments();
            final long id = extras.getLong("Idkey");
            // The position of each item matters: index 0 is "use" and index 1 is "delete", matched
            // by the which value in onClick.
            CharSequence[] items = new CharSequence[]{getString(R.string.use), getString(R.string.delete)};

            return new AlertDialog.Builder(getActivity())
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // Selecting an item also dismisses the dialog, as the builder's
                                // item list does by default.
                                Bus.post(new EditMessageEvent(id));
                            } else if (which == 1) {
                                // The controller is fetched from the app here, since this dialog
                                // keeps no reference to the list fragment.
                                TitanApp.from(getActivity()).getLoadedController().deleteDraftAsync(id);
                            }
                        }
                    }).create();
        }
    }
}
