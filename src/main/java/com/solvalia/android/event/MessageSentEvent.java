/*
 * Carries no data; its type alone signals that a message was sent.
 */
package com.solvalia.android.event;

public class MessageSentEvent {

    public MessageSentEvent() {
    }
}
