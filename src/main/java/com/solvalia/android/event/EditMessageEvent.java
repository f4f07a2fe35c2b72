/*
 * Carries a single message id, set once in the constructor and exposed read-only.
 */
package com.solvalia.android.event;

public class EditMessageEvent {

    private long messageId;


    public EditMessageEvent(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }
}
