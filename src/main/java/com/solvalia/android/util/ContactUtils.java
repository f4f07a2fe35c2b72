/*
 * Holds the contact-query projection shared with ContactPickAsync and turns contact collections
 * into comma-separated name strings for notifications. It also strips formatting characters from
 * phone numbers.
 */
package com.solvalia.android.util;

import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.solvalia.android.io.model.SimpleContact;

import java.util.Map;

public final class ContactUtils {

    /**
     * Callers read columns by index: 0 is id, 2 is display name and 3 is number.
     */
    public static final String[] PROJECTION = new String[] {
            ContactsContract.Data._ID, ContactsContract.Data.LOOKUP_KEY,
            Phone.DISPLAY_NAME, Phone.NUMBER };

    /**
     * Appends each name with ", " after it and then deletes the final character. An empty map
     * gives "".
     */
    public static String asPrettyList(Map<Long, SimpleContact> contacts) {
        StringBuilder builder = new StringBuilder();
        if (!contacts.isEmpty()) {
            for (SimpleContact contact : contacts.values()) {
                builder.append(contact.getName()).append(", ");
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Input entries are separated by " ; ", and the first FIELD_SEPARATOR field of each entry is
     * taken as the name. Empty input skips the loop and gives "".
     */
    public static String asPrettyList(String unformattedContacts) {
        String[] contacts = unformattedContacts.split(" ; ");
        StringBuilder builder = new StringBuilder();
        if (!unformattedContacts.isEmpty()) {
            for (String pair : contacts) {
                builder.append(SimpleContact.FIELD_SEPARATOR.split(pair)[0]).append(", ");
            }
            builder.deleteCharAt(builder.length() - 2);
        }
        return builder.toString();
    }

    /**
     * Removes characters [+],[ ],[(],[)],[-]
     *
     * @param number needs cleaning
     * @return a number the same size or smaller
     */
    public static String cleanPhoneNumber(String number) {
        // Example: "+1 (555) 123-4567" becomes "15551234567". Other characters, such as letters or
        // dots, are kept.
        return number.replaceAll("[+]|[\\s]|[\\(]|[\\)]|[\\-]", "");
    }
}
