/*
 * Binds a list of messages to list rows, one row per message, using the caller's row layout. Each
 * new row is inflated once, and its child views are looked up once into a ViewHolder that is kept
 * as the row's tag. A recycled row reuses that holder and is refilled from the message at its
 * position. The adapter holds the list it was given, and addAll replaces that list's contents in
 * place before telling the attached list view to redraw.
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
import com.solvalia.android.util.AlarmUtils;
import com.solvalia.android.util.ContactUtils;
import com.solvalia.android.util.TitanDateUtils;

import java.util.List;

/**
 * Adapter for the list of messages, one row per message.
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list reference without copying it, so addAll clears and
     * refills that same object.
     */
    private List<Message> messages;
    private final Context context;
    private final LayoutInflater inflater;
    private final int rowResourceId;

    public MessageAdapter(Context context, int rowResourceId, List<Message> messages) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rowResourceId = rowResourceId;
        this.messages = messages;
    }

    public void addAll(List<Message> messages) {

        // Clearing first makes this a full replacement rather than an append.
        this.messages.clear();
        this.messages.addAll(messages);

        // Without this notification, the attached list view would keep drawing the old count and
        // rows.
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

    @Override
    public long getItemId(int position) {
        // Row ids are the messages' own ids, so ScheduledFragment.onItemClick receives a message
        // id as its id argument.
        return messages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            // Passing false lets the ListView attach the row itself while the parent still
            // supplies layout params.
            row = inflater.inflate(rowResourceId, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            // Every recycled row was inflated by the branch above, so its tag is always a
            // ViewHolder.
            holder = (ViewHolder) row.getTag();
        }

        holder.populateFrom(getItem(position), context);
        return row;
    }

    static class ViewHolder {

        public TextView contactsTextView;
        public TextView messageTextView;
        public TextView dateTextView;
        public TextView frequencyTextView;
        public ImageView typeIcon;
        private TextView labelTextView;
        private ImageView statusIcon;

        /**
         * The views are looked up once per inflated row, and reused rows skip these findViewById
         * calls.
         */
        ViewHolder(View row) {

            contactsTextView = (TextView) row.findViewById(R.id.contactsTextView);
            messageTextView = (TextView) row.findViewById(R.id.txtMessageTextView);
            dateTextView = (TextView) row.findViewById(R.id.scheduledTimeTextView);
            frequencyTextView = (TextView) row.findViewById(R.id.scheduledFrequencyTextView);
            typeIcon = (ImageView) row.findViewById(R.id.messageTypeImageView);
            statusIcon = (ImageView) row.findViewById(R.id.messageStatusImageView);
            labelTextView = (TextView) row.findViewById(R.id.messageLabelTextView);
        }

        /**
         * Every view is reset here, because a recycled row still shows the previous message's
         * values.
         */
        void populateFrom(final Message message, Context context) {

            String label = message.getLabel();
            labelTextView.setText(label);
            labelTextView.setBackgroundColor(message.getLabelColor());
            // An empty label hides the view with GONE, so it takes no space in the row.
            labelTextView.setVisibility(label.isEmpty() ? View.GONE : View.VISIBLE);

            String type = message.getType();
            // Both icons are made visible first, so a row that last showed a draft gets them back.
            typeIcon.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            // Drafts show no icons and regular texts get the regular icon. Every other type gets
            // the second icon, with the status icon chosen from the type.
            if (Types.isDraft(type)) {
                typeIcon.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
            } else if (Types.isRegularText(type)) {
                typeIcon.setImageResource(R.drawable.row_icon_sms_regular);
                statusIcon.setImageResource(Types.getMessageStateIconBy(type));
            } else {
                typeIcon.setImageResource(R.drawable.row_icon_sms_gv);
                statusIcon.setImageResource(Types.getMessageStateIconBy(type));
            }

            messageTextView.setText(message.getMessage());
            // The frequency is mapped to a string resource id, which setText resolves.
            frequencyTextView.setText(AlarmUtils.getFrequencyResId(message.getFrequency()));

            dateTextView.setText(TitanDateUtils.prettyRowFormat(message.getDate(), context));

            String contacts = ContactUtils.asPrettyList(message.getContacts());
            contactsTextView.setText(contacts);
        }
    }
}
