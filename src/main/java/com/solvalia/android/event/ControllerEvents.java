package com.solvalia.android.event;

import com.solvalia.android.io.model.Message;

import java.util.List;

/**
 * Events that MessageController and the screens post: the Found… events carry query results, the
 * others only signal a change.
 */
public final class ControllerEvents {

    public static class MessageScheduledEvent {
    }

    public static class DraftSavedEvent {
    }

    public static class MessagesChangedEvent {
    }

    public static class DraftsChangedEvent {
    }

    public static class HistoryMessagesChangedEvent {
    }

    /**
     * The message is null when no row has the id asked for.
     */
    public static class FoundMessageEvent {
        private final Message message;

        public FoundMessageEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class FoundMessagesEvent extends FoundListEvent {
        public FoundMessagesEvent(List<Message> messages) {
            super(messages);
        }
    }

    public static class FoundDraftsEvent extends FoundListEvent {
        public FoundDraftsEvent(List<Message> messages) {
            super(messages);
        }
    }

    public static class FoundHistoryMessagesEvent extends FoundListEvent {
        public FoundHistoryMessagesEvent(List<Message> messages) {
            super(messages);
        }
    }

    abstract static class FoundListEvent {
        private final List<Message> messages;

        FoundListEvent(List<Message> messages) {
            this.messages = messages;
        }

        public List<Message> getMessages() {
            return messages;
        }
    }
}
