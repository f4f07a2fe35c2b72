/*
 * Carries the ids of removed contacts, keeping the caller's array itself rather than a copy.
 */
package com.solvalia.android.event;

public class EditContactsEvent {

    private long[] removedContacts;

    public EditContactsEvent(long[] contacts) {
        removedContacts = contacts;
    }

    public long[] getRemovedContactIds() {
        return removedContacts;
    }
}
