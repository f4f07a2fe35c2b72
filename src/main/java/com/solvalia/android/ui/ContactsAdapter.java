/*
 * Supplies phone-number rows to an auto-complete view and filters them as the user types. newView
 * inflates a row and stores a ContactViewHolder in its tag, and bindView reuses that holder to
 * fill the row's name, number and photo. Cursor columns are read by position: 0 is the contact id,
 * 1 the lookup key, 2 the display name and 3 the number. Every cursor given to this adapter,
 * including the one built by runQueryOnBackgroundThread, must have that column order.
 */
package com.solvalia.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.ContactUtils;
import com.squareup.picasso.Picasso;

public class ContactsAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final Picasso picasso;

    public ContactsAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        // Built from the application context, so the Picasso instance does not hold on to the
        // Activity.
        this.picasso = Picasso.with(context.getApplicationContext());
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // The holder is the one newView put in the tag, so bindView only works on views this
        // adapter created.
        ContactViewHolder holder = (ContactViewHolder) v.getTag();
        holder.populateFrom(cursor, picasso);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // The auto-complete view inserts this string when a suggestion is chosen, so picking a row
        // writes the display name from column 2.
        return cursor.getString(2);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence prefix) {
        // A filter query provider, if one is set, replaces the default name-prefix query entirely.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(prefix);
        }

        // With a null prefix, the selection and args stay null, so every phone row is returned.
        StringBuilder buf = null;
        String[] args = null;
        if (prefix != null) {
            buf = new StringBuilder();
            buf.append("UPPER(");
            buf.append(ContactsContract.Contacts.DISPLAY_NAME);
            buf.append(") GLOB ?");
            // GLOB is case-sensitive, so both sides are uppercased. For example, a prefix of "jo"
            // becomes "JO*" and matches both "John" and "joan".
            args = new String[] { prefix.toString().toUpperCase() + "*" };
        }

        // Phone rows are queried rather than contact rows, so a contact with two numbers appears
        // twice, ordered by display name.
        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                  ContactUtils.PROJECTION,
                                                  buf == null ? null : buf.toString(),
                                                  args,
                                                  "display_name ASC");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View v = inflater.inflate(R.layout.row_contact, parent, false);
        ContactViewHolder holder = new ContactViewHolder(v);
        v.setTag(holder);
        return v;
    }

    /**
     * Caches the three child views once per row, so rebinding a recycled row skips the
     * findViewById calls.
     */
    static class ContactViewHolder {
        public final TextView nameTextView;
        public final TextView phoneTextView;
        public final ImageView contactImage;

        public ContactViewHolder(View v) {
            this.contactImage = (ImageView) v.findViewById(R.id.contactImageView);
            this.nameTextView = (TextView) v.findViewById(R.id.contactName);
            this.phoneTextView = (TextView) v.findViewById(R.id.contactNumber);
        }

        public void populateFrom(Cursor cursor, Picasso picasso) {
            long contactId = cursor.getLong(0);
            String lookup = cursor.getString(1);
            String displayName = cursor.getString(2);
            String number = cursor.getString(3);
            nameTextView.setText(displayName);
            phoneTextView.setText(number);
            // Can be null
            Uri photoUri = ContactsContract.Contacts.getLookupUri(contactId, lookup);
            // The placeholder shows until Picasso has loaded the photo at the contact's lookup
            // URI.
            picasso.load(photoUri).placeholder(R.drawable.contact_placeholder).into(contactImage);
        }
    }
}
