/*
 * Defines the SQLite schema of titan.db. The reminders and history tables share the same eight
 * columns, and history adds failed_contacts. The column-name constants are package-visible so
 * DataBase can use them in queries and ContentValues. The two static readers turn a cursor's
 * current row into a Message, with historyMessageFrom building on scheduledMessageFrom.
 */
package com.solvalia.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvalia.android.io.model.Message;

/**
 * Creates the reminders table (scheduled, paused and draft messages) and the history table (sent
 * messages, with the contacts that failed), and reads their rows back into messages.
 */
public class DBHelper extends SQLiteOpenHelper {

    static final String TABLE_REMINDERS = "reminders";
    static final String TABLE_HISTORY = "history";

    static final String ID = "_id";
    static final String DATE = "reminder_date_time";
    static final String TYPE = "type";
    static final String MESSAGE = "message";
    static final String CONTACTS = "contacts";
    static final String FREQUENCY = "frequency";
    static final String LABEL = "label";
    static final String LABEL_COLOR = "label_color";
    static final String FAILED_CONTACTS = "failed_contacts";

    /**
     * Every column but _id is NOT NULL, so SQLiteDatabase.insert returns -1 when a Message field
     * written there is null. AUTOINCREMENT ids start at 1, so no stored row has id 0.
     */
    private static final String COLUMNS = ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DATE + " INTEGER NOT NULL, " + TYPE + " TEXT NOT NULL, " + MESSAGE + " TEXT NOT NULL, "
            + CONTACTS + " TEXT NOT NULL, " + FREQUENCY + " TEXT NOT NULL, " + LABEL + " TEXT NOT NULL, "
            + LABEL_COLOR + " INTEGER NOT NULL";

    public DBHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade for databases created
        // at an older version.
        super(context, "titan.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_REMINDERS + " (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + COLUMNS + ", "
                + FAILED_CONTACTS + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the row the cursor is on without moving it, so the caller must have positioned it.
     * getColumnIndexOrThrow throws IllegalArgumentException when the query's projection lacks a
     * column.
     */
    public static Message scheduledMessageFrom(Cursor cursor) {
        Message message = new Message(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        message.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
        message.setType(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
        message.setMessage(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE)));
        message.setContacts(cursor.getString(cursor.getColumnIndexOrThrow(CONTACTS)));
        message.setFrequency(cursor.getString(cursor.getColumnIndexOrThrow(FREQUENCY)));
        message.setLabel(cursor.getString(cursor.getColumnIndexOrThrow(LABEL)));
        message.setLabelColor(cursor.getInt(cursor.getColumnIndexOrThrow(LABEL_COLOR)));
        return message;
    }

    /**
     * Needs a cursor over the history table, since only that table has failed_contacts.
     */
    public static Message historyMessageFrom(Cursor cursor) {
        Message message = scheduledMessageFrom(cursor);
        message.setFailedContacts(cursor.getString(cursor.getColumnIndexOrThrow(FAILED_CONTACTS)));
        return message;
    }
}
