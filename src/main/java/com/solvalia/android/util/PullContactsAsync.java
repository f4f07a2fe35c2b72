/*
 * Queries every phone entry in the contacts provider inside AsyncJob's task and posts the open
 * cursor on Bus in a PhoneContactsEvent. The cursor is not closed here, so the subscriber that
 * receives it owns it and must close it. ContentResolver.query may return null, and that null is
 * posted unchanged.
 */
package com.solvalia.android.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class PullContactsAsync extends AsyncJob {

    private Context context;

    public PullContactsAsync(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void task() {
        // Columns are phone-row id, photo id, display name and number.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        // With no selection and no sort order, all phone rows come back in the provider's default
        // order.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        Bus.post(new PhoneContactsEvent(cursor));
    }

    public static class PhoneContactsEvent {
        private Cursor cursor;

        public PhoneContactsEvent(Cursor cursor) {
            this.cursor = cursor;
        }

        public Cursor getCursor() {
            return cursor;
        }
    }
}
