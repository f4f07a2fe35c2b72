/*
 * Wraps the helper's writable database with the reads and writes the app does on reminders and
 * history. Messages are turned into ContentValues on the way in and, for single-row lookups, back
 * into Messages on the way out. The list queries filter reminders by their type strings through
 * one IN clause, with one bound argument per type. Each call asks the helper for the database
 * again; SQLiteOpenHelper opens it on the first call and returns the same open instance after
 * that.
 */
package com.solvalia.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solvalia.android.io.model.Message;

import java.util.Collections;

import static com.solvalia.android.database.DBHelper.*;

/**
 * The queries of the reminders and history tables. Cursors it returns are open; callers close
 * them.
 */
public class DataBase {

    private final DBHelper helper;

    public DataBase(Context context) {
        helper = new DBHelper(context);
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Leaves _id out, so an insert gets a new AUTOINCREMENT id and an update never changes a row's
     * id. failed_contacts is added only for history rows.
     */
    private static ContentValues valuesOf(Message message) {
        ContentValues values = new ContentValues();
        values.put(DATE, message.getDate());
        values.put(TYPE, message.getType());
        values.put(MESSAGE, message.getMessage());
        values.put(CONTACTS, message.getContacts());
        values.put(FREQUENCY, message.getFrequency());
        values.put(LABEL, message.getLabel());
        values.put(LABEL_COLOR, message.getLabelColor());
        return values;
    }

    private static String[] idArg(long id) {
        return new String[]{Long.toString(id)};
    }

    private Cursor remindersOfTypes(String orderBy, String... types) {
        // Makes one placeholder per type. For example, types "2" and "3" give "?, ?", which
        // becomes the selection type IN (?, ?) with those two strings bound.
        String in = TextUtils.join(", ", Collections.nCopies(types.length, "?"));
        // A null columns argument selects every column, which scheduledMessageFrom needs; a null
        // orderBy leaves the row order to SQLite.
        return db().query(TABLE_REMINDERS, null, TYPE + " IN (" + in + ")", types, null, null, orderBy);
    }

    /**
     * Returns the new row id.
     */
    public long createReminderFromModel(Message message) {
        // Returns -1 instead of throwing when the row can't be written, such as when a NOT NULL
        // column gets null.
        return db().insert(TABLE_REMINDERS, null, valuesOf(message));
    }

    public void updateReminderByModel(Message message) {
        // Matches on the message's id, so a message that was never stored (id 0) matches no row
        // and nothing changes.
        db().update(TABLE_REMINDERS, valuesOf(message), ID + " = ?", idArg(message.getId()));
    }

    /**
     * Changes only the type and date columns and leaves the text, contacts, frequency and label of
     * the row as they are.
     */
    public void updateReminderType(long id, String type, long date) {
        ContentValues values = new ContentValues();
        values.put(TYPE, type);
        values.put(DATE, date);
        db().update(TABLE_REMINDERS, values, ID + " = ?", idArg(id));
    }

    /**
     * Null when no row has that id.
     */
    public Message getReminderModel(long id) {
        Cursor cursor = db().query(TABLE_REMINDERS, null, ID + " = ?", idArg(id), null, null, null);
        // moveToFirst is false on an empty result, which is how a missing id yields null. The
        // cursor is closed here rather than by the caller because its values were already read
        // into the Message.
        Message message = cursor.moveToFirst() ? scheduledMessageFrom(cursor) : null;
        cursor.close();
        return message;
    }

    public void deleteReminder(long id) {
        db().delete(TABLE_REMINDERS, ID + " = ?", idArg(id));
    }

    /**
     * The scheduled SMS and Google Voice messages, "0" and "2".
     */
    public Cursor getScheduledMessages() {
        return remindersOfTypes(null, "0", "2");
    }

    /**
     * Every scheduled or paused message, "0" to "3", in the order of the ORDER BY clause given.
     */
    public Cursor getRemindersWithOrder(String orderBy) {
        return remindersOfTypes(orderBy, "0", "1", "2", "3");
    }

    public Cursor getDrafts() {
        return remindersOfTypes(null, "4");
    }

    public Cursor getGvReminders() {
        return remindersOfTypes(null, "2", "3");
    }

    public long createHistoryReminder(Message message) {
        ContentValues values = valuesOf(message);
        values.put(FAILED_CONTACTS, message.getFailedContacts());
        return db().insert(TABLE_HISTORY, null, values);
    }

    /**
     * Null when no history row has that id.
     */
    public Message getHistoryModel(long id) {
        Cursor cursor = db().query(TABLE_HISTORY, null, ID + " = ?", idArg(id), null, null, null);
        Message message = cursor.moveToFirst() ? historyMessageFrom(cursor) : null;
        cursor.close();
        return message;
    }

    public Cursor getHistoryRemindersInDescendingTime() {
        // Newest first by send date; rows with the same date come back in no set order.
        return db().query(TABLE_HISTORY, null, null, null, null, null, DATE + " DESC");
    }

    public void deleteHistoryReminder(long id) {
        db().delete(TABLE_HISTORY, ID + " = ?", idArg(id));
    }
}
