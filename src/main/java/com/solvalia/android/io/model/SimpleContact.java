package com.solvalia.android.io.model;

import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import com.solvalia.android.util.ContactUtils;

import java.util.Map;
import java.util.regex.Pattern;

public class SimpleContact {

    /**
     * Matches only the ", " before the number and the one before the id, so a name may hold ", "
     * itself. A cleaned number holds no space.
     */
    public static final Pattern FIELD_SEPARATOR = Pattern.compile(", (?=(\\S*, )?\\d+$)");

    private long id;
    private String name, number;

    public SimpleContact(long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getId() {
        return id;
    }

    /**
     * Each contact becomes "name, number, id ; ". For example, Ann with number 555 and id 7 gives
     * "Ann, 555, 7 ; ", trailing separator included. toMap reads this format back.
     */
    public static String toListString(Map<Long, SimpleContact> contacts) {
        final StringBuilder buffer = new StringBuilder();
        for (SimpleContact contact : contacts.values()) {
            String name = contact.getName();
            String number = ContactUtils.cleanPhoneNumber(contact.getNumber());
            buffer.append(name).append(", ").append(number).append(", ")
                    .append(Long.toString(contact.getId())).append(" ; ");
        }
        return buffer.toString();
    }

    /**
     * An empty string gives an empty map. Every entry must have three fields, split at
     * FIELD_SEPARATOR, with a numeric id last, or parsing throws. A repeated id keeps the last
     * entry.
     */
    public static Map<Long, SimpleContact> toMap(String contacts) {
        final Map<Long, SimpleContact> contactsMap = new ArrayMap<>();

        if (!contacts.isEmpty()) {
            // split drops the trailing empty piece left by the final " ; ".
            for (String contactRaw : contacts.split(" ; ")) {
                final String[] item = FIELD_SEPARATOR.split(contactRaw);
                final long id = Long.parseLong(item[2]);

                contactsMap.put(id, new SimpleContact(id, item[0], item[1]));
            }
        }
        return contactsMap;
    }

    public static SimpleContact from(Cursor cursor) {
        // Expects the id in column 0, the name in column 2 and the number in column 3.
        return new SimpleContact(cursor.getLong(0), cursor.getString(2), cursor.getString(3));
    }
}
