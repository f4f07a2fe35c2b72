/*
 * Holds one message's row values, with defaults that make a fresh object a complete new reminder,
 * and carries it between Android components as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so a field added to one must go in at the
 * same place in the other. The is… checks derive state from the fields: id 0 marks an unsaved
 * message, AlarmUtils' repeat time for the frequency marks one-time sends, and the type string
 * decides draft and Google Voice handling.
 */
package com.solvalia.android.io.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvalia.android.util.AlarmUtils;

/**
 * One text message: a scheduled, paused or draft row, or a history entry. contacts and
 * failedContacts hold SimpleContact.toListString strings; type is one of the Types strings.
 */
public class Message implements Parcelable {

    private long id;
    private long date;
    /**
     * These defaults are non-null because every matching database column is NOT NULL.
     */
    private String type = "0";
    private String message = "";
    private String contacts = "";
    private String failedContacts = "";
    private String frequency = "Once";
    private String label = "";
    private int labelColor = Color.LTGRAY;

    /**
     * Id 0 is a new message, due now, sent once.
     */
    public Message(long id) {
        this.id = id;
        // Stamps the current time, so a message whose date is never set counts as expired as soon
        // as the clock moves on.
        this.date = System.currentTimeMillis();
    }

    /**
     * Must match writeToParcel's order: two longs, six strings, then the int.
     */
    private Message(Parcel in) {
        id = in.readLong();
        date = in.readLong();
        type = in.readString();
        message = in.readString();
        contacts = in.readString();
        failedContacts = in.readString();
        frequency = in.readString();
        label = in.readString();
        labelColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(date);
        out.writeString(type);
        out.writeString(message);
        out.writeString(contacts);
        out.writeString(failedContacts);
        out.writeString(frequency);
        out.writeString(label);
        out.writeInt(labelColor);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public boolean isNew() {
        // Stored rows get AUTOINCREMENT ids from 1 up, so 0 can only mean a message not yet
        // inserted.
        return id == 0;
    }

    public boolean isOneTimeSend() {
        // A message is one-time exactly when AlarmUtils gives its frequency a repeat time of 0.
        return AlarmUtils.getRepeatTime(frequency) == 0;
    }

    public boolean isNotDraft() {
        return !Types.isDraft(type);
    }

    public boolean isNewMessageOrDraft() {
        // True for an unsaved message of any type and for a stored draft.
        return isNew() || Types.isDraft(type);
    }

    public boolean isGoogleVoiceType() {
        return Types.isGvText(type);
    }

    public boolean sendTimeExpired() {
        // Strictly earlier than now, so a date equal to the current millisecond is not yet
        // expired.
        return date < System.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getFailedContacts() {
        return failedContacts;
    }

    public void setFailedContacts(String failedContacts) {
        this.failedContacts = failedContacts;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }
}
