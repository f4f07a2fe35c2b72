/*
 * Coordinates stored messages between the database, the alarm scheduler and the event bus. Most
 * operations come in pairs: a method that does the work on the calling thread, and an Async twin
 * that wraps the same work in an AsyncJob. The Async forms return nothing, so their results and
 * change notices reach callers only as Bus events. Scheduling writes the message before arming its
 * alarm, so a new message has its database id when the alarm is keyed on it. Pausing and resuming
 * flip the stored type code through Types.getChangedTypeState.
 */
package com.solvalia.android.io;

import android.database.Cursor;

import com.solvalia.android.database.DBHelper;
import com.solvalia.android.database.DataBase;
import com.solvalia.android.event.ControllerEvents;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.io.model.Types;
import com.solvalia.android.util.AlarmUtils;
import com.solvalia.android.util.AsyncJob;
import com.solvalia.android.util.Bus;

import java.util.ArrayList;
import java.util.List;

public class MessageController {

    private final DataBase database;
    private final MessageScheduler scheduler;

    public MessageController(DataBase database, MessageScheduler scheduler) {
        this.database = database;
        this.scheduler = scheduler;
    }

    public void scheduleMessageAsync(final Message message) {
        new AsyncJob() {
            @Override
            public void task() {
                scheduleMessage(message);
            }
        }.run();
    }

    /**
     * A new message is inserted first and given the returned row id, because the scheduler uses
     * that id as the alarm's request code. An existing message is updated in place.
     */
    public void scheduleMessage(Message message) {
        if (message.isNew()) {
            message.setId(database.createReminderFromModel(message));
        } else {
            database.updateReminderByModel(message);
        }

        scheduler.scheduleTextMessage(message);

        Bus.postSticky(new ControllerEvents.MessageScheduledEvent());
    }

    /**
     * A one-time message is paused with its current date and type, which flips its stored type,
     * for example "0" to "1". A repeating message instead moves its date forward and is armed
     * again.
     */
    public void rescheduleIfRepeating(final Message message) {
        if (message.isOneTimeSend()) {
            pauseMessage(message.getId(), message.getDate(), message.getType());
        } else {
            rescheduleMessage(message);
        }
    }

    private void rescheduleMessage(Message message) {
        // The next date is written into the model before scheduleMessage, so both the stored row
        // and the alarm use the new date.
        long nextDate = AlarmUtils.getNextScheduleDate(message);
        message.setDate(nextDate);

        scheduleMessage(message);

        Bus.postSticky(new ControllerEvents.MessageScheduledEvent());
    }

    public void scheduleMessageAsync(final long id) {
        new AsyncJob() {
            @Override
            public void task() {
                scheduleMessage(id);
            }
        }.run();
    }

    /**
     * Loads the stored message and flips its type before arming it, so a paused code becomes its
     * scheduled partner; for example, stored "3" is saved as "2" and then scheduled.
     */
    public void scheduleMessage(long id) {
        Message message = database.getReminderModel(id);

        String newType = Types.getChangedTypeState(message.getType());
        message.setType(newType);
        database.updateReminderByModel(message);

        scheduler.scheduleTextMessage(message);

        Bus.postSticky(new ControllerEvents.MessageScheduledEvent());
    }

    public void pauseMessageAsync(final long id, final long date, final String type) {
        new AsyncJob() {
            @Override
            public void task() {
                pauseMessage(id, date, type);
            }
        }.run();
    }

    /**
     * Cancels the alarm first and then stores the flipped type with the given date, for example
     * "2" to "3". The caller supplies the type and date, so no database read is needed.
     */
    public void pauseMessage(long id, long date, String type) {
        scheduler.pauseTextMessage(id);

        String pauseType = Types.getChangedTypeState(type);
        database.updateReminderType(id, pauseType, date);

        Bus.postSticky(new ControllerEvents.MessageScheduledEvent());
    }

    public void findAllDraftsAsync() {
        new AsyncJob() {
            @Override
            public void task() {
                Cursor cursor = findAllDrafts();
                List<Message> messages = parseMessagesFrom(cursor);
                // The cursor is closed only after parsing, because parseMessagesFrom reads it row
                // by row.
                cursor.close();

                Bus.post(new ControllerEvents.FoundDraftsEvent(messages));
            }
        }.run();
    }

    private Cursor findAllDrafts() {
        return database.getDrafts();
    }

    public void findAllMessagesAsync(final String orderBy) {
        new AsyncJob() {
            @Override
            public void task() {
                Cursor cursor = findAllMessages(orderBy);
                List<Message> messages = parseMessagesFrom(cursor);
                cursor.close();

                Bus.post(new ControllerEvents.FoundMessagesEvent(messages));
            }
        }.run();
    }

    /**
     * An empty cursor yields an empty list, since moveToFirst returns false and the loop never
     * runs. Otherwise each row becomes a Message, kept in cursor order.
     */
    private List<Message> parseMessagesFrom(Cursor cursor) {
        List<Message> messages = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                messages.add(DBHelper.scheduledMessageFrom(cursor));
            } while (cursor.moveToNext());
        }
        return messages;
    }

    private Cursor findAllMessages(String orderBy) {
        return database.getRemindersWithOrder(orderBy);
    }

    /**
     * Returns the open cursor itself, so the caller is responsible for closing it.
     */
    public Cursor findScheduledMessages() {
        return database.getScheduledMessages();
    }

    public void findMessageAsync(final long id) {
        new AsyncJob() {
            @Override
            public void task() {
                Bus.post(new ControllerEvents.FoundMessageEvent(findMessage(id)));
            }
        }.run();
    }

    public Message findMessage(long id) {
        return database.getReminderModel(id);
    }

    public void findHistoryMessageAsync(final long id) {
        new AsyncJob() {
            @Override
            public void task() {
                // History lookups post the same FoundMessageEvent type as findMessageAsync, so the
                // event type alone does not show which table the message came from.
                Bus.post(new ControllerEvents.FoundMessageEvent(findHistoryMessage(id)));
            }
        }.run();
    }

    private Message findHistoryMessage(long id) {
        return database.getHistoryModel(id);
    }

    public void findAllHistoryMessagesAsync() {
        new AsyncJob() {
            @Override
            public void task() {
                // History rows are parsed with historyMessageFrom rather than
                // scheduledMessageFrom, which is why this loop does not use parseMessagesFrom.
                Cursor cursor = database.getHistoryRemindersInDescendingTime();

                List<Message> messages = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        messages.add(DBHelper.historyMessageFrom(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                Bus.post(new ControllerEvents.FoundHistoryMessagesEvent(messages));
            }
        }.run();
    }

    /**
     * Runs on the calling thread, unlike the other writes here, and returns the new history row
     * id.
     */
    public long saveHistoryReminder(Message message) {
        long id = database.createHistoryReminder(message);

        Bus.post(new ControllerEvents.HistoryMessagesChangedEvent());
        return id;
    }

    public void deleteHistoryMessageAsync(final long id) {
        new AsyncJob() {
            @Override
            public void task() {
                deleteHistoryMessage(id);
            }
        }.run();
    }

    private void deleteHistoryMessage(long id) {
        database.deleteHistoryReminder(id);

        Bus.post(new ControllerEvents.HistoryMessagesChangedEvent());
    }

    public void deleteMessageAsync(final long id) {
        new AsyncJob() {
            @Override
            public void task() {
                deleteMessage(id);
            }
        }.run();
    }

    private void deleteMessage(long id) {
        database.deleteReminder(id);

        Bus.post(new ControllerEvents.MessagesChangedEvent());
    }

    public void deleteDraftAsync(final long id) {
        new AsyncJob() {
            @Override
            public void task() {
                // Uses the same deleteReminder as scheduled messages but posts DraftsChangedEvent
                // instead of MessagesChangedEvent.
                database.deleteReminder(id);

                Bus.post(new ControllerEvents.DraftsChangedEvent());
            }
        }.run();
    }

    public void deleteGvMessagesAsync() {
        new AsyncJob() {
            @Override
            public void task() {
                Cursor cursor = database.getGvReminders();
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        long date = cursor.getLong(cursor.getColumnIndex("reminder_date_time"));
                        String type = cursor.getString(cursor.getColumnIndex("type"));

                        // Only type "2", which Types treats as both scheduled and Gv, has its
                        // alarm cancelled before deletion. pauseMessage also rewrites that row's
                        // type just before the row is deleted, and posts a MessageScheduledEvent
                        // for each such row.
                        boolean isScheduledGv = type.equals("2");
                        if (isScheduledGv) {
                            pauseMessage(id, date, type);
                        }
                        database.deleteReminder(id);
                    } while (cursor.moveToNext());

                    // MessagesChangedEvent is posted once, after the loop, and only when the
                    // cursor had at least one row.
                    Bus.post(new ControllerEvents.MessagesChangedEvent());
                }
                cursor.close();
            }
        }.run();
    }

    public void saveDraftAsync(final Message message) {
        new AsyncJob() {
            @Override
            public void task() {
                // Type "4" marks a draft (see Types.isDraft). A message that is not yet a draft is
                // inserted as a new row, while an existing draft is updated in place.
                if (message.isNotDraft()) {
                    message.setType("4");
                    database.createReminderFromModel(message);
                } else {
                    message.setType("4");
                    database.updateReminderByModel(message);
                }

                Bus.post(new ControllerEvents.DraftsChangedEvent());
            }
        }.run();
    }
}
