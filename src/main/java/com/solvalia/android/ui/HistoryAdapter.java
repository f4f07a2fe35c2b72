/*
 * Binds a list of messages to list-view rows and reuses each row's child views through a holder
 * stored in the view tag. The adapter works on the list it was given rather than on a copy, and
 * addAll replaces that list's contents in place and then refreshes the view. Each row shows the
 * label, a type icon, the text, the formatted date and the receivers. It also shows the contacts
 * whose sending failed, but only when there are any.
 */
package com.solvalia.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalia.android.io.model.Message;
import com.solvalia.android.io.model.Types;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.ContactUtils;
import com.solvalia.android.util.TitanDateUtils;

import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends BaseAdapter {

    List<Message> messages;

    private int rowResourceId;
    private final Context context;
    private LayoutInflater inflater;

    public HistoryAdapter(Context context, int resIdRow, List<Message> messages) {
        this.inflater = LayoutInflater.from(context);
        this.rowResourceId = resIdRow;
        this.messages = messages;
        this.context = context;
    }

    /**
     * Clears first, so the new list fully replaces the current rows. The list passed to the
     * constructor is emptied and refilled, so any holder of that same list sees the change too.
     */
    public void addAll(List<Message> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    /**
     * Row ids are message ids, so item click listeners receive the stored message id directly.
     */
    @Override
    public long getItemId(int position) {
        return messages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HistoryViewHolder holder;
        View row = convertView;
        // A new row is inflated and gets its holder attached once. A recycled row already carries
        // its holder in the tag, so the findViewById lookups run only once per row view.
        if (row == null) {
            row = inflater.inflate(rowResourceId, parent, false);
            holder = new HistoryViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (HistoryViewHolder) row.getTag();
        }
        holder.populateFrom(getItem(position), context);
        return row;
    }

    /**
     * Holds a row's child views, looked up once. populateFrom must set every view's state,
     * including visibility, because a recycled row keeps whatever the previous message left in it.
     */
    static class HistoryViewHolder {

        private final ImageView typeImageView;
        private TextView labelTextView, dateSent, messageTextView, failedContacts, contacts,
                failedContactsLabel;

        public HistoryViewHolder(View row) {
            labelTextView = (TextView) row.findViewById(R.id.historyRowLabelTextView);
            dateSent = (TextView) row.findViewById(R.id.historyRowDateTextView);
            messageTextView = (TextView) row.findViewById(R.id.historyRowMessageTextView);
            failedContacts = (TextView) row.findViewById(R.id.historyRowFailedCntsTextView);
            contacts = (TextView) row.findViewById(R.id.historyRowContactsTextView);
            failedContactsLabel = (TextView) row.findViewById(R.id.historyRowFailedLabelTextView);
            typeImageView = (ImageView) row.findViewById(R.id.historyTypeImageView);
        }

        public void populateFrom(Message message, Context context) {
            final String label = message.getLabel();
            labelTextView.setText(label);
            // An empty label hides the view instead of showing a blank coloured strip.
            labelTextView.setVisibility(label.isEmpty() ? View.GONE : View.VISIBLE);
            labelTextView.setBackgroundColor(message.getLabelColor());
            // Regular texts get one icon and every other message type gets the other.
            if (Types.isRegularText(message.getType())) {
                typeImageView.setImageResource(R.drawable.row_icon_sms_regular);
            } else {
                typeImageView.setImageResource(R.drawable.row_icon_sms_gv);
            }
            messageTextView.setText(message.getMessage());
            dateSent.setText(TitanDateUtils.prettyRowFormat(message.getDate(), context));
            String receivers = ContactUtils.asPrettyList(message.getContacts());
            // The receiver list is lower-cased using the device's default locale.
            contacts.setText(receivers.toLowerCase(Locale.getDefault()));
            String failures = message.getFailedContacts();
            // The failure label and the failure list are shown or hidden together, so a row reused
            // from a message with failures doesn't keep showing them.
            if (!failures.isEmpty()) {
                failedContactsLabel.setVisibility(View.VISIBLE);
                failedContacts.setVisibility(View.VISIBLE);
                failedContacts.setText(ContactUtils.asPrettyList(failures));
            } else {
                failedContactsLabel.setVisibility(View.GONE);
                failedContacts.setVisibility(View.GONE);
            }
        }
    }

}
