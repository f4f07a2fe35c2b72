/*
 * Reads the id, display name and number of a picked contact from its content URI inside AsyncJob's
 * task, then posts the result on Bus as a ContactPickedEvent. When the query returns no rows, the
 * event carries a null contact, so subscribers must check for it.
 */
package com.solvalia.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solvalia.android.io.model.SimpleContact;

public class ContactPickAsync extends AsyncJob {

    private Uri contactUri;
    private Context context;

    public ContactPickAsync(Uri contactUri, Context context) {
        this.contactUri = contactUri;
        // Keeps the application context, so a job that is still running does not hold on to the
        // calling activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void task() {
        Cursor cursor = context.getContentResolver().query(contactUri,
                ContactUtils.PROJECTION, null, null, null);
        SimpleContact contact = null;
        // Only the first row is read. PROJECTION entries 0, 2 and 3 are id, display name and
        // number, and the lookup key at 1 is skipped.
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex(ContactUtils.PROJECTION[0]);
            int nameColumn = cursor.getColumnIndex(ContactUtils.PROJECTION[2]);
            int numColumn = cursor.getColumnIndex(ContactUtils.PROJECTION[3]);
            long id = cursor.getLong(idColumn);
            String name = cursor.getString(nameColumn);
            String number = cursor.getString(numColumn);

            contact = new SimpleContact(id, name, number);
        }
        // The cursor is closed before posting because the event carries only plain values copied
        // out of it.
        cursor.close();
        Bus.post(new ContactPickedEvent(contact));
    }

    public static class ContactPickedEvent {
        private SimpleContact contact;

        public ContactPickedEvent(SimpleContact contact) {
            this.contact = contact;
        }

        public SimpleContact getContact() {
            return contact;
        }
    }
}
