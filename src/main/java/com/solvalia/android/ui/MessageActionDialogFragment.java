/*
 * Offers edit, schedule toggle, delete and send-now actions for one message in a list dialog.
 * instance stores the id, date and type in the arguments. onCreateDialog reads them back and
 * builds the labels; the second label depends on the message type. Edit and toggle are posted as
 * bus events, delete goes to the controller asynchronously, and send-now starts a service after a
 * toast.
 */
package com.solvalia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.solvalia.android.TitanApp;
import com.solvalia.android.event.EditMessageEvent;
import com.solvalia.android.io.model.Types;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.Bus;
import com.solvalia.android.util.IntentUtils;

public class MessageActionDialogFragment extends BaseDialogFragment {

    public static final String TAG = MessageActionDialogFragment.class.getName();

    public static MessageActionDialogFragment instance(long id, long date, String type) {
        Bundle args = new Bundle();
        args.putLong("Idkey", id);
        args.putLong("DateKey", date);
        args.putString("TypeKey", type);
        MessageActionDialogFragment fragment = new MessageActionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        // Expects the arguments that instance sets; a fragment created some other way would have
        // none to read.
        Bundle args = getArguments();
        final long id = args.getLong("Idkey");
        final long date = args.getLong("DateKey");
        final String type = args.getString("TypeKey");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] items = getActions(type);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            // Positions follow the order of the items built in getActions.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Bus.post(new EditMessageEvent(id));
                } else if (which == 1) {
                    // The event carries the id, date and type together, so its receiver gets all
                    // three without reading the arguments.
                    Bus.post(new ToggleScheduleEvent(id, date, type));
                } else if (which == 2) {
                    TitanApp.from(getActivity()).getLoadedController().deleteMessageAsync(id);
                } else if (which == 3) {
                    Toast.makeText(getActivity(), R.string.sending_text_message,
                            Toast.LENGTH_LONG).show();
                    IntentUtils.startSendNowSmsService(getActivity(), id, type);
                }
            }
        });
        return builder.create();
    }

    /**
     * The order here fixes the meaning of each position in the click handler: 0 edit, 1 toggle, 2
     * delete, 3 send now. Adding or moving an item means changing both places.
     */
    private CharSequence[] getActions(String type) {
        // The toggle label comes from a string resource chosen by the message type, so it can
        // differ from one message to another.
        final String typeState = getString(Types.getToggleStateResourceId(type));
        return new CharSequence[] {
                getString(R.string.edit),
                typeState,
                getString(R.string.delete),
                getString(R.string.send_now)
        };
    }

    @Override
    String getFragmentTag() {
        return TAG;
    }

    /**
     * Holds the message fields that the toggle action needs; none of them can be changed after
     * construction.
     */
    public static class ToggleScheduleEvent {

        private long id, date;
        private String type;

        public ToggleScheduleEvent(long id, long date, String type) {
            this.id = id;
            this.date = date;
            this.type = type;
        }

        public long getId() {
            return id;
        }

        public long getDate() {
            return date;
        }

        public String getType() {
            return type;
        }
    }
}
